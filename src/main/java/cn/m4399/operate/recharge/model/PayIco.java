/*
 * Holds one payment channel as shown in the recharge menu, built from a channel's JSON entry. The
 * channel can gain more SDK IDs through addSdkInfo, which adds their allowed amounts and notes to
 * its own. Amount checks read the combined allowMoney text. getType merges the enabled flag with
 * the coupon support code, and allChannelsReady asks ChannelManager about every SDK ID it holds.
 */
package cn.m4399.operate.recharge.model;

import cn.m4399.operate.ChannelManager;
import cn.m4399.operate.PayChannelCodes;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.SettingsStore;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class PayIco {

    public static final int TYPE_DISABLED = -2;

    public static final int TYPE_UNKNOWN = -1;

    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_TWO = 2;

    public static final int TYPE_THREE = 3;

    /**
     * 渠道图标的名称，取自图标地址的最后一段
     */
    public String icoName;

    /**
     * 渠道图标的网络地址
     */
    public String icoUrl;

    /**
     * 渠道显示名称
     */
    public String name;

    /**
     * 渠道排序
     */
    public int rank;

    /**
     * 是否为高亮渠道
     */
    public boolean highlighted;

    private boolean special;

    /**
     * 渠道的ID
     */
    public Set<Integer> sdkIds;

    /**
     * 渠道是否可用
     */
    public boolean enabled;

    /**
     * 渠道的手续费
     */
    public String handMoney;

    /**
     * 渠道支持的金额
     */
    public String allowMoney;

    /**
     * 渠道维护时的描述
     */
    public String shutdownText;

    /**
     * 渠道维护的开始时间
     */
    public String startTime;

    /**
     * 渠道维护的结束时间
     */
    public String endTime;

    /**
     * 渠道简介，用于界面顶部的渠道说明
     */
    private String introduction;

    private int sortOrder;

    private int sdkId;

    /**
     * 渠道对当前订单的支持情况: TYPE_DISABLED 关闭, TYPE_UNKNOWN 不支持当前金额, TYPE_NORMAL 可用,
     * TYPE_TWO 不支持代金券, TYPE_THREE 代金券需转换
     */
    private int type = TYPE_NORMAL;

    /**
     * 创建一个新的支付渠道
     */
    public PayIco(int sdkId, String name) {
        this.sdkId = sdkId;
        this.name = name;
    }

    /**
     * 加入一个新的SDK ID，并追加相应的金额和说明。
     */
    public void addSdkInfo(int sdkId, String money, String summary) {
        // Each ID is merged at most once. Repeating an ID leaves allowMoney and shutdownText
        // unchanged. sdkIds is set only by the JSON constructor.
        if (!this.sdkIds.contains(sdkId)) {
            this.allowMoney += "," + money;
            this.shutdownText += "\n" + summary;
            this.sdkIds.add(sdkId);
        }
    }

    /**
     * Splits allowMoney on commas and hyphens and keeps the largest number, then checks whether
     * the amount does not exceed it. For example, "10,50-200" gives parts 10, 50 and 200, so 150
     * passes and 300 fails. A null allowMoney always fails.
     */
    public boolean coversMoney(int money) {
        if (this.allowMoney == null) return false;

        String[] vagueMoney = allowMoney.split(",|-");
        int max = -1;

        for (int i = vagueMoney.length; i > 0; i--) {
            int v = SettingsStore.parseIntOr(vagueMoney[i - 1], 0);

            max = max > v ? max : v;
        }

        return money <= max;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * 所有渠道是否都可用
     */
    public boolean allChannelsReady() {
        Iterator<Integer> itr = sdkIds.iterator();
        boolean available = true;

        while (itr.hasNext()) {
            PayType2 ch = ChannelManager.getChannel(itr.next().intValue());
            if (ch == null) {
                continue;
            }

            if (!available || !ch.isUsable()) {
                available = false;
            }
        }

        return available;
    }

    public boolean isSpecial() {
        return special;
    }

    @Override
    public String toString() {
        return  "PayIco: ["
                + name
                + ", " + rank
                + ", " + sdkIds.toString()
                + ", " + enabled
                + ", " + handMoney
                + ", " + allowMoney
                + ", " + icoName
                + ", " + icoUrl
                + ", " + startTime
                + ", " + endTime
                + ", " + shutdownText
                + "]";
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Fields absent from the JSON become empty strings or 0 through optString and optInt. The
     * coupon type defaults to TYPE_NORMAL.
     */
    public PayIco(int sdkId, JSONObject json) {
        this.name = json.optString("sdk_name");
        this.rank = json.optInt("sdk_rank");

        this.sdkId = sdkId;
        this.sdkIds = new HashSet<Integer>();
        this.sdkIds.add(sdkId);
        this.enabled = true;

        // 特定渠道在配置值为 -1 时禁用
        if (PayChannelCodes.intChannelsA.contains(sdkId)
                && PayConfig.getInstance().getPrimarySms() == -1) {
            this.enabled = false;
        }

        this.icoUrl = json.optString("ico_url");
        // The text after the last '/' becomes the name. A URL with no slash gives the whole
        // string, because lastIndexOf returns -1 and the substring starts at 0.
        this.icoName = icoUrl.substring(icoUrl.lastIndexOf('/') + 1);

        this.handMoney = json.optString("sdk_hand_money");
        this.allowMoney = json.optString("sdk_allow_money");
        // Without a "shutdown" value, the text comes from a formatted resource string filled with
        // the JSON "name" field.
        this.shutdownText = json.isNull("shutdown")
                ? ResourceUtil.getFormattedStringById(
                ResourceUtil.getStringRes("m4399_rec_mt_title"),
                json.optString("name"))
                : json.optString("shutdown");
        this.startTime = json.optString("starttime");
        this.endTime = json.optString("endtime");
        this.introduction = json.optString("introduction");
        this.type = json.optInt("coupon_type", TYPE_NORMAL);
        this.highlighted = PayChannelCodes.intChannelsA.contains(sdkId)
                || (PayChannelCodes.lastChannel == sdkId);
        // Set once here from the channel code groups, and nothing else in this class changes it.
        this.special = PayChannelCodes.intChannelsC.contains(this.sdkId)
                || PayChannelCodes.intChannelsB.contains(this.sdkId);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Both amount checks pass allowMoney to SettingsStore.inRange. The int form is first turned
     * into its decimal text.
     */
    public boolean allowsMoneyText(String money) {
        return SettingsStore.inRange(money, this.allowMoney);
    }

    public boolean allowsMoney(int money) {
        return SettingsStore.inRange(String.valueOf(money), this.allowMoney);
    }

    public String getIntroduction() {
        return introduction;
    }

    public int getSdkId() {
        return sdkId;
    }

    /**
     * A disabled channel reports TYPE_DISABLED whatever coupon type is stored, so setType has no
     * visible effect until the channel is enabled again.
     */
    public int getType() {
        return enabled ? type : TYPE_DISABLED;
    }

    public void setType(int type) {
        this.type = type;
    }
}
