/*
 * A singleton that keeps the last loaded order list in a volatile field, written on a worker
 * thread and read through getRecords from any thread. load reports progress, asks OrderManager to
 * inquire about unfinished orders, and when their states change it reads all orders on a new
 * thread. It then posts the count to the main thread.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.recharge.model.PayRequest;

/**
 * 充值记录页的数据: 查询未完成订单的状态后, 在后台从本地订单库读取全部订单
 */
public class OrderHistory {

    private static final OrderHistory INSTANCE = new OrderHistory();

    private volatile PayRequest[] records;

    public static OrderHistory getInstance() {
        return INSTANCE;
    }

    public void load(final RecordListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Called once here and again for each paid result, so the listener may see several
        // progress calls before the refresh.
        listener.onProgress();
        // 先向服务端查询未完成的订单并更新其状态, 再读出全部订单
        OrderManager.getInstance().start2(new PayCallback.PayCallbackAdapter() {
            @Override
            public void onResult(PayRequest paid) {
                listener.onProgress();
            }

            @Override
            public void onStateChanged(int inquired) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        records = OrderManager.getInstance().loadPendingOrders();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null list is reported as a count of 0.
                                listener.onRefreshed(records == null ? 0 : records.length);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    public PayRequest[] getRecords() {
        return records;
    }
}
