/*
 * Reads the whole local order list on every call, with nothing cached, and treats the first entry
 * as the most recent.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.model.PayRequest;

/**
 * 最近一笔本地订单的状态
 */
public class OrderTaskTracker {

    private static final OrderTaskTracker INSTANCE = new OrderTaskTracker();

    public static OrderTaskTracker getInstance() {
        return INSTANCE;
    }

    /**
     * 最近订单的状态码 (PayState), 没有订单时为 -1
     */
    public int getStatus() {
        PayRequest[] orders = OrderManager.getInstance().loadPendingOrders();
        // An empty or null list and an order with no state all give -1.
        if (orders == null || orders.length == 0 || orders[0].getState() == null) {
            return -1;
        }
        return orders[0].getState().getCode();
    }
}
