/*
 * Holds one payment channel's settings, read from a JSON entry, for the recharge pages. Field
 * initializers set defaults first: empty IDs and hints, plus the unit and hotline from resources.
 * The JSON constructor then overwrites them, and uses the defaults where keys are missing.
 * InvalidTypeException is an unchecked error for a channel that lacks the payment type asked for.
 */
package cn.m4399.operate.recharge.model;

import cn.m4399.operate.ResourceUtil;

import org.json.JSONObject;

public class PayType {

    public String id = "";

    public String sdkId = "";

    /**
     * 充值的单位
     */
    public String unit = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_unit_yuan"));

    /**
     * 用户提示
     */
    public String hintOne = "";

    /**
     * 用户提示
     */
    public String hintTwo = "";

    /**
     * 用户提示
     */
    public String hintThree = "";

    /**
     * 客服电话
     */
    public String hotline = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_hotline_4399"));

    /**
     * SDK_name
     */
    public String name;

    /**
     * SDK_rank
     */
    public int rank;

    /**
     * SDK的页面UI类型值
     */
    public int payType;

    public double tip;

    /**
     * 手续费
     */
    public String handMoney;

    /**
     * 可用于充值的金额
     */
    public String allowMoney;

    /**
     * 渠道介绍
     */
    public String intro;

    /**
     * 帮助链接
     */
    public String helpUrl;

    /**
     * 完成等待时间
     */
    public int finishTime;

    /**
     * 未知错误时的提示信息
     */
    public String unknownError;

    /**
     * 渠道状态
     */
    public int status;

    /**
     * 维护提醒文案
     */
    public String shutdownTitle;

    /**
     * 此支付渠道可使用的开始时间
     */
    public String startTime;

    /**
     * 此支付渠道可使用的结束时间
     */
    public String endTime;

    public PayType() {
    }

    @Override
    public String toString() {
        return  "PayType: ["
                + id
                + ", " + sdkId
                + ", " + unit
                + ", " + hintOne
                + ", " + hintTwo
                + ", " + hintThree
                + ", " + hotline
                + ", " + name
                + ", " + rank
                + ", " + payType
                + ", " + tip
                + ", " + handMoney
                + ", " + allowMoney
                + ", " + intro
                + ", " + helpUrl
                + ", " + finishTime
                + ", " + unknownError
                + ", " + status
                + ", " + shutdownTitle
                + ", " + startTime
                + ", " + endTime
                + ", "
                + "]";
    }

    /**
     * Calling this() first applies the field defaults, because the initializers run for every
     * constructor anyway. The JSON values then replace them.
     */
    public PayType(JSONObject json) {
        this();

        name = json.optString("sdk_name");
        rank = json.optInt("sdk_rank");
        // Missing keys fall back to fixed values: pay type 0, tip 0, finish time 15. Missing
        // strings become empty through optString.
        payType = json.optInt("sdk_pay_type", 0);
        tip = json.optDouble("tip", 0);
        handMoney = json.optString("sdk_hand_money");
        allowMoney = json.optString("sdk_allow_money");
        // The resource hotline is kept unless the JSON supplies a non-null "sdk_telphone".
        hotline = json.isNull("sdk_telphone") ? hotline : json.optString("sdk_telphone");
        // A literal backslash followed by n in the JSON text becomes a real line break. For
        // example, "a\\nb" becomes two lines.
        intro = json.optString("intro").replace("\\n", "\n");
        helpUrl = json.optString("helpurl");
        finishTime = json.optInt("sdk_finish_time", 15);
        unknownError = json.optString("sdk_unknow_err");
        status = json.optInt("stat");

        // Without a "shutdown" value, the title comes from a formatted resource string filled with
        // the JSON "name" field.
        shutdownTitle = json.isNull("shutdown")
                ? ResourceUtil.getFormattedStringById(
                ResourceUtil.getStringRes("m4399_rec_mt_title"),
                json.optString("name"))
                : json.optString("shutdown");

        // The start and end times stay null when the JSON value is absent or null, unlike the
        // other strings, which default to empty.
        if (!json.isNull("starttime")) {
            startTime = json.optString("starttime");
        }
        if (!json.isNull("endtime")) {
            endTime = json.optString("endtime");
        }

        // All three hints get the same text: the channel name followed by the resource suffix. A
        // missing name gives just the suffix.
        hintOne = hintTwo = hintThree = name
                + ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_ins_suffix"));
    }

    /**
     * 渠道没有所要的支付类型
     */
    public static class InvalidTypeException extends RuntimeException {
        public InvalidTypeException(String message) {
            super(message);
        }
    }
}
