package cn.m4399.operate;

import cn.m4399.operate.recharge.model.Bill;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单事件的统计上报
 */
public class OrderReporter {

    private static final OrderReporter INSTANCE = new OrderReporter();

    public static OrderReporter instance() {
        return INSTANCE;
    }

    public void reportCreated(String orderId) {
        report("pay.order.created", orderId, 0);
    }

    public void reportBill(Bill bill) {
        StatsReporter.report("pay.order.bill", bill.toJson());
    }

    /**
     * @param status 1 成功, 2 失败
     */
    public void reportStatus(String orderId, int status) {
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
