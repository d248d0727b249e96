/*
 * Adapter for a drop-down of accounts in which each row shows the user name and a delete button;
 * pressing delete reports the name and row position to an optional listener.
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
 * 账号下拉列表: 每行账号名和删除按钮
 */
public class MultiAccountAdapter extends ArrayAdapter<Account> {

    private OnClickDeleteAccountListener listener;

    public interface OnClickDeleteAccountListener {
        void onClickDeleteAccount(String name, int position);
    }

    public MultiAccountAdapter(Context context, List<Account> accounts) {
        // Passes resource 0 since rows are inflated in getView, not by the base class.
        super(context, 0, accounts);
    }

    public void setOnClickDeleteAccountListener(OnClickDeleteAccountListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Context context = getContext();
        if (convertView == null) {
            // Recycled rows skip inflation and are only re-bound below.
            convertView = LayoutInflater.from(context).inflate(XResourceUtil.getLayoutId(context, "sp_item_multi_account"), parent, false);
        }
        final String name = getItem(position).getUserName();
        ((TextView) convertView.findViewById(XResourceUtil.getId(context, "sp_tv_account_name"))).setText(name);
        // Rebinding the listener on every call ties it to the current item; the reported position
        // is the adapter index at the time of binding.
        convertView.findViewById(XResourceUtil.getId(context, "sp_iv_account_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap does nothing.
                if (listener != null) {
                    listener.onClickDeleteAccount(name, position);
                }
            }
        });
        return convertView;
    }
}
