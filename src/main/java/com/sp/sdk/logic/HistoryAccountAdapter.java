/*
 * Binds each Account to a row showing its user name and a copy button, and passes the clicked name
 * and row position to an optional listener.
 */
package com.sp.sdk.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

/**
 * 本机登录过的账号 (已删除的) 列表: 每行账号名和复制按钮
 */
public class HistoryAccountAdapter extends ArrayAdapter<Account> {

    private OnClickCopyAccountListener listener;

    public interface OnClickCopyAccountListener {
        void onClickCopyAccount(String account, int position);
    }

    public HistoryAccountAdapter(Context context, List<Account> accounts) {
        // Resource 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default binding.
        super(context, 0, accounts);
    }

    public void setOnClickAccountListener(OnClickCopyAccountListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        if (convertView == null) {
            // Inflates only when no recycled row is given; the layout and view ids come from
            // XResourceUtil by resource name.
            convertView = LayoutInflater.from(context).inflate(XResourceUtil.getLayoutId(context, "sp_item_history_account"), parent, false);
        }
        final String name = getItem(position).getUserName();
        ((TextView) convertView.findViewById(XResourceUtil.getId(context, "sp_tv_account_name"))).setText(name);
        // A new click listener is set on every bind, so a recycled row reports the name and
        // position of the item it now shows.
        convertView.findViewById(XResourceUtil.getId(context, "sp_tv_account_copy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are ignored.
                if (listener != null) {
                    listener.onClickCopyAccount(name, position);
                }
            }
        });
        return convertView;
    }
}
