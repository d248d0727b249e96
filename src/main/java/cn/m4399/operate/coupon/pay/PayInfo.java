/*
 * Response model for the coupon a recharge can claim: isSuccess decides whether the response
 * counts, and parse copies the fields from the given object.
 */
package cn.m4399.operate.coupon.pay;

import cn.m4399.operate.support.network.ResultParser;

import org.json.JSONObject;

/**
 * 充值成功后可领的代金券 (gbcoupon-getNewPay)
 */
public class PayInfo implements ResultParser {

    public String tip;
    public String quota;
    public String conditionValue;
    public String period;
    public String couponId;
    /**
     * 1 可领取
     */
    public int couponState;

    @Override
    public boolean isSuccess(int httpStatus, JSONObject json) {
        // Both the HTTP status and the body's own code must be 200; an HTTP 200 whose code is
        // anything else counts as a failure.
        return httpStatus == 200 && json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        tip = json.optString("tip");
        quota = json.optString("quota");
        // The JSON key "condition" is stored in conditionValue, and coupon_id and coupon_state are
        // snake_case keys.
        conditionValue = json.optString("condition");
        period = json.optString("period");
        couponId = json.optString("coupon_id");
        couponState = json.optInt("coupon_state");
    }
}
