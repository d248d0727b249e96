/*
 * Keeps each pay channel's PayType2 config and builds the sorted list that the channel page shows.
 * load reads configs and coupon types from recharge_config. init records the order amount, and
 * filterChannels marks each channel loaded by ChannelConfigLoader for that amount.
 * ChannelConfigLoader.load must run before filterChannels, since filterChannels lists the PayIco
 * objects that ChannelConfigLoader holds. setType changes those objects themselves, so both
 * classes see the new types.
 */
package cn.m4399.operate;

import android.util.SparseArray;
import android.util.SparseIntArray;

import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.PayIco;
import cn.m4399.operate.recharge.model.PayType;
import cn.m4399.operate.recharge.model.PayType2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 各支付渠道的配置 (PayType2), 以及渠道列表页要显示的渠道
 */
public class ChannelManager {

    /**
     * 平台币 (游币) 渠道
     */
    private static final int PRO_CHANNEL_ID = 0;

    /**
     * Keyed by channel id; load rebuilds it each time it runs.
     */
    private static final SparseArray<PayType2> configs = new SparseArray<>();
    /**
     * Filled only by filterChannels. It is the same list object each time, cleared and refilled in
     * place.
     */
    private static final List<PayIco> listed = new ArrayList<>();
    /**
     * 各渠道配置里的代金券类型 (coupon_type), 渠道重新支持订单金额时恢复
     */
    private static final SparseIntArray couponTypes = new SparseIntArray();
    private static String money = "";

    static void load(JSONObject config) {
        configs.clear();
        couponTypes.clear();
        JSONObject json = config.optJSONObject("channels");
        if (json == null) {
            return;
        }
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject channelJson = json.optJSONObject(key);
            PayType2 channel = new PayType2(key, new PayType(channelJson));
            // A channel is enabled only when its status is 0; any other status disables it.
            channel.setEnabled(channel.config.status == 0);
            configs.put(channel.id, channel);
            couponTypes.put(channel.id, channelJson.optInt("coupon_type", PayIco.TYPE_NORMAL));
        }
    }

    /**
     * 收银台打开时记下订单金额, 渠道列表据此标出不支持该金额的渠道
     */
    public static void init(String orderMoney) {
        money = orderMoney;
    }

    public static PayType2 getChannel(int channelId) {
        return configs.get(channelId);
    }

    public static PayType getConfig(int channelId) {
        PayType2 channel = configs.get(channelId);
        return channel == null ? null : channel.config;
    }

    /**
     * 按排序列出全部渠道; 不支持订单金额的标为 TYPE_UNKNOWN, 关闭的为 TYPE_DISABLED
     */
    public static void filterChannels(int currentChannelId) {
        listed.clear();
        SparseArray<PayIco> all = ChannelConfigLoader.getChannels();
        // When init was never called or was given "", the current order's amount is used instead.
        String amount = money.isEmpty() ? Order.getInstance().getAmount() : money;
        for (int i = 0; i < all.size(); i++) {
            PayIco channel = all.valueAt(i);
            // Disabled channels keep TYPE_DISABLED and are still listed, so the page can show them
            // as unavailable.
            if (channel.getType() != PayIco.TYPE_DISABLED) {
                // An amount that is not a number counts as 0. For example, with amount "30", a
                // channel covering 30 gets its coupon type back and one that does not gets
                // TYPE_UNKNOWN.
                channel.setType(channel.coversMoney(SettingsStore.parseIntOr(amount, 0))
                        ? couponTypes.get(channel.getSdkId()) : PayIco.TYPE_UNKNOWN);
            }
            listed.add(channel);
        }
        // Sorts by ascending rank, so a lower rank appears higher in the list.
        Collections.sort(listed, new Comparator<PayIco>() {
            @Override
            public int compare(PayIco a, PayIco b) {
                return a.rank - b.rank;
            }
        });
    }

    public static List<PayIco> getChannels() {
        return listed;
    }

    public static int getProChannelId() {
        return PRO_CHANNEL_ID;
    }

    public static boolean hasProInfo() {
        return ChannelConfigLoader.getChannel(PRO_CHANNEL_ID) != null;
    }
}
