/*
 * A singleton that stores order events through OrderManager and sends stats events through
 * StatsReporter. reportCreated only reports, reportBill only stores, and reportStatus does both,
 * storing first.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.model.PayRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单事件: 记入本地订单库, 并做统计上报
 */
public class OrderReporter {

    private static final OrderReporter INSTANCE = new OrderReporter();

    public static OrderReporter instance() {
        return INSTANCE;
    }

    public void reportCreated(String orderId) {
        report("pay.order.created", orderId, 0);
    }

    /**
     * 新订单记入本地订单库 (充值记录)
     */
    public void reportBill(PayRequest bill) {
        OrderManager.getInstance().saveOrder(bill);
    }

    /**
     * @param status 1 成功, 2 失败; 本地订单库同步更新
     */
    public void reportStatus(String orderId, int status) {
        OrderManager.getInstance().updateOrderStatus(orderId, status);
        report("pay.order.status", orderId, status);
    }

    private void report(String event, String orderId, int status) {
        try {
            StatsReporter.report(event, new JSONObject().put("porder", orderId).put("status", status));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
