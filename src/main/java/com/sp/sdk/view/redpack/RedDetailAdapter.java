/*
 * Fills each row of the red-packet claim history from one DetailBean: the title, the money with a
 * 元 suffix, and the claim time formatted to the minute in the device's time zone. A row is
 * inflated only when the list passes no recycled view, so a reused row keeps its layout and just
 * has its three texts overwritten.
 */
package com.sp.sdk.view.redpack;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sp.sdk.entity.RepackDetailedBean;
import com.sp.sdk.utils.XResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 红包领取明细列表
 */
public class RedDetailAdapter extends ArrayAdapter<RepackDetailedBean.DetailBean> {

    private final Activity activity;

    /**
     * @param listId 列表的 id (行布局固定为 sp_item_red_packet_detail)
     */
    public RedDetailAdapter(Activity activity, int listId, List<RepackDetailedBean.DetailBean> list) {
        // getView inflates its own row layout, so the layout resource handed to ArrayAdapter is 0.
        super(activity, 0, list);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(XResourceUtil.getLayoutId(activity, "sp_item_red_packet_detail"), parent, false);
        }
        RepackDetailedBean.DetailBean bean = getItem(position);
        ((TextView) convertView.findViewById(XResourceUtil.getId(activity, "sp_tv_detail_title"))).setText(bean.getTitle());
        ((TextView) convertView.findViewById(XResourceUtil.getId(activity, "sp_tv_detail_money"))).setText(bean.getMoney() + " 元");
        ((TextView) convertView.findViewById(XResourceUtil.getId(activity, "sp_tv_detail_time")))
                .setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.getTime() * 1000)));
        return convertView;
    }
}
