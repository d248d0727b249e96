/*
 * Keeps the current payment's state in static fields shared across the process: the last settled
 * order id and whether the payment has finished. clear resets only the finished flag.
 */
package cn.m4399.operate;

/**
 * 进行中的一次支付: 已结算的订单号与是否结束
 */
public class LocalPayment {

    private static String settledOrderId;
    private static boolean finished;

    /**
     * 记下已成功或处理中的订单
     */
    public static void save(String orderId) {
        settledOrderId = orderId;
    }

    /**
     * 清除进行中的支付
     */
    public static void clear() {
        finished = false;
    }

    public static void setFinished(boolean isFinished) {
        finished = isFinished;
    }
}
