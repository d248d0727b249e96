package cn.m4399.operate.recharge.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单后上报的账单
 */
public class Bill {

    private final String payType;
    private final String orderId;
    private final String uid;
    private final String money;
    private final String subject;

    public Bill(String payType, String orderId, String uid, String money, String subject) {
        this.payType = payType;
        this.orderId = orderId;
        this.uid = uid;
        this.money = money;
        this.subject = subject;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("pay_type", payType).put("porder", orderId).put("uid", uid).put("money", money).put("subject", subject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
