/*
 * Lists recharge-reward red packets and holds bindRow, the row binder RedPackAdapter also uses.
 * getView builds the condition text from the recharge total. bindRow fills the condition, the
 * amount and the button from a status code. A click on a claimable row calls
 * MainModel.rewardReceive with type 2, and whatever result the callback gets asks the owner to
 * refresh.
 */
package com.sp.sdk.view.redpack;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.ReceiveCallback;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

/**
 * 充值红包列表: 累计充值达到金额后可领取, 领取成功后刷新
 */
public class RedPayAdapter extends ArrayAdapter<RepackBean.PayConfigBean> {

    private final Activity activity;
    private final RefreshCallBack refreshCallBack;

    public interface RefreshCallBack {
        void onRefresh();
    }

    /**
     * @param listId 列表的 id (行布局固定为 sp_item_red_packet)
     */
    public RedPayAdapter(Activity activity, int listId, List<RepackBean.PayConfigBean> list, RefreshCallBack refreshCallBack) {
        super(activity, 0, list);
        this.activity = activity;
        this.refreshCallBack = refreshCallBack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RepackBean.PayConfigBean bean = getItem(position);
        return bindRow(activity, convertView, parent, "累计充值 " + bean.getMoney() + " 元", bean.getAmount(), bean.getStatus(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 2 marks a recharge reward: day and level are null, and the recharge
                        // money fills the slot the level list leaves null.
                        new MainModel().rewardReceive(activity, MasterAPI.getInstance().getGameData(), 2, null, null,
                                bean.getMoney(), bean.getAmount(), new ReceiveCallback() {
                                    @Override
                                    public void onResult(String result) {
                                        refreshCallBack.onRefresh();
                                    }
                                });
                    }
                });
    }

    /**
     * 一行红包: 条件, 金额, 按钮 (0 未达成, 1 领取, 2 已领取; 只有可领取时能点)
     */
    static View bindRow(Activity activity, View convertView, ViewGroup parent, String condition, String amount, int status,
                        View.OnClickListener receive) {
        // A recycled row is reused as it is; every field below is set on each call, including the
        // click listener, so nothing from the row's previous item survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(XResourceUtil.getLayoutId(activity, "sp_item_red_packet"), parent, false);
        }
        ((TextView) convertView.findViewById(XResourceUtil.getId(activity, "sp_tv_red_condition"))).setText(condition);
        ((TextView) convertView.findViewById(XResourceUtil.getId(activity, "sp_tv_red_amount"))).setText(amount + " 元");
        TextView button = (TextView) convertView.findViewById(XResourceUtil.getId(activity, "sp_btn_red_receive"));
        // Status 1 reads 领取 and 2 reads 已领取; 0 and any unknown value fall through to 未达成.
        button.setText(status == 1 ? "领取" : status == 2 ? "已领取" : "未达成");
        button.setEnabled(status == 1);
        // The listener is cleared on rows that can't be claimed; otherwise a recycled row that was
        // claimable would keep the old item's listener.
        button.setOnClickListener(status == 1 ? receive : null);
        return convertView;
    }
}
