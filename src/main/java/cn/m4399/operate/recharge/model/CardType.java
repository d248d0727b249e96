/*
 * Immutable pair of a recharge card kind's channel id and display name.
 */
package cn.m4399.operate.recharge.model;

/**
 * 充值卡的种类: 渠道 id 与名称
 */
public class CardType {
    public final int channelId;
    public final String name;

    public CardType(int channelId, String name) {
        this.channelId = channelId;
        this.name = name;
    }
}
