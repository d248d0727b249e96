/*
 * Lists level-reward red packets, each row naming the level to reach and the amount; the row
 * layout and the button states come from RedPayAdapter.bindRow. A click on an enabled button asks
 * MainModel to claim with type 1, the row's day, level and amount, and the current game data. Any
 * result that comes back fires the owner's refresh callback so the list can be reloaded.
 */
package com.sp.sdk.view.redpack;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.ReceiveCallback;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.logic.MainModel;

import java.util.List;

/**
 * 等级红包列表: 达到等级后可领取, 领取成功后刷新
 */
public class RedPackAdapter extends ArrayAdapter<RepackBean.LevelConfigBean> {

    private final Activity activity;
    private final RefreshCallBack refreshCallBack;

    public interface RefreshCallBack {
        void onRefresh();
    }

    /**
     * @param listId 列表的 id (行布局固定为 sp_item_red_packet)
     */
    public RedPackAdapter(Activity activity, int listId, List<RepackBean.LevelConfigBean> list, RefreshCallBack refreshCallBack) {
        super(activity, 0, list);
        this.activity = activity;
        this.refreshCallBack = refreshCallBack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RepackBean.LevelConfigBean bean = getItem(position);
        // bindRow attaches this listener only when status is 1, so a claim can only start from a
        // claimable row.
        convertView = RedPayAdapter.bindRow(activity, convertView, parent, "等级达到 " + bean.getLevel() + " 级",
                bean.getAmount(), bean.getStatus(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new MainModel().rewardReceive(activity, MasterAPI.getInstance().getGameData(), 1, bean.getDay(),
                                bean.getLevel(), null, bean.getAmount(), new ReceiveCallback() {
                                    @Override
                                    public void onResult(String result) {
                                        // The refresh runs for any result string, a failure
                                        // included, because the result is not inspected here.
                                        refreshCallBack.onRefresh();
                                    }
                                });
                    }
                });
        return convertView;
    }
}
