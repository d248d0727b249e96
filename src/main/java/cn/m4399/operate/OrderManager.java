/*
 * Singleton that runs every OrderDatabase call under one static lock and, through start2, rechecks
 * pending orders with one server request each, reporting results on the main thread. start2 stores
 * the callback, reads pending orders, and if any exist starts a thread that runs an
 * OrderInquiryTask per order on a fixed pool and waits on a CountDownLatch before posting
 * MSG_ORDERS_DONE with the order count. A task that finds its order paid sets its status to 1 and
 * posts MSG_UPDATE_ORDER. The handler forwards both messages to the stored callback on the main
 * looper.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import cn.m4399.operate.recharge.model.PayRequest;
import cn.m4399.operate.recharge.model.PayState;
import cn.m4399.operate.support.network.RequestBuilder;

public class OrderManager {
    private static final String dbName = "m4399SDK.db";
    protected static final String logTag = "OrderDBTransactor";

    private static final int MSG_UPDATE_ORDER = 1;
    private static final int MSG_ORDERS_DONE = 2;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Twice the core count plus one, for example 9 threads on 4 cores.
     */
    private static final int POOL_SIZE = CPU_COUNT * 2 + 1;

    private static OrderManager instance;

    private final OrderDatabase db;
    /**
     * One static lock guards singleton creation and every database call, so database access is
     * serialized across threads.
     */
    private static final Object lock = new Object();

    private OrderManager() {
        this.db = new OrderDatabase(dbName);
    }

    public static OrderManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new OrderManager();
            }
        }
        return instance;
    }

    /**
     * Runs queryPendingOrders, the query start2 uses to pick orders to check, while
     * loadPendingOrders below runs queryAllOrders; go by the query each calls.
     */
    public PayRequest[] loadOrders() {
        synchronized (lock) {
            return this.db.queryPendingOrders();
        }
    }

    public PayRequest[] loadPendingOrders() {
        synchronized (lock) {
            return this.db.queryAllOrders();
        }
    }

    public void saveOrder(PayRequest order) {
        synchronized (lock) {
            this.db.insertOrder(order);
        }
    }

    public void deleteOrder(String orderId) {
        synchronized (lock) {
            this.db.deleteOrder(orderId);
        }
    }

    public void updateOrder(PayRequest order) {
        synchronized (lock) {
            this.db.updateOrderState(order);
        }
    }

    public PayRequest[] loadOrdersBy(PayState state) {
        synchronized (lock) {
            return this.db.queryOrdersByStatus(state);
        }
    }

    public void updateOrderStatus(String orderId, int status) {
        synchronized (lock) {
            this.db.updateState(orderId, status);
        }
    }

    /**
     * Starts as an adapter so messages handled before start2 stores a callback still have a
     * target.
     */
    private PayCallback callback = new PayCallback.PayCallbackAdapter();

    /**
     * Bound to the main looper, so callback methods run on the UI thread whichever thread posts;
     * MSG_ORDERS_DONE carries the order count in arg1.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_ORDER) {
                callback.onResult((PayRequest) msg.obj);
            } else if (msg.what == MSG_ORDERS_DONE) {
                callback.onStateChanged(msg.arg1);
            }
            return false;
        }
    });

    public void start2(final PayCallback callback) {
        this.callback = callback;
        // onCompleted is called at once, before any order is read.
        callback.onCompleted();
        synchronized (lock) {
            final PayRequest[] orders = this.db.queryPendingOrders();
            if (orders == null || orders.length == 0) {
                // With no pending orders, completion is still reported, with a count of 0, and no
                // thread starts.
                handler.obtainMessage(MSG_ORDERS_DONE, 0, 0).sendToTarget();
                return;
            }

            final int count = orders.length;
            Logger.error("Found abnormal order: %d", orders.length);

            // Inquiries run off the lock; the thread waits for all tasks and always reports
            // completion, even if interrupted. The pool is shut down once all tasks are submitted.
            new Thread() {
                @Override
                public void run() {
                    CountDownLatch latch = new CountDownLatch(count);
                    ExecutorService service = Executors.newFixedThreadPool(POOL_SIZE);

                    for (int i = 0; i < count; i++) {
                        service.execute(new OrderInquiryTask(orders[i], latch));
                    }
                    service.shutdown();

                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // arg1 is the number of orders inquired, not the number found paid.
                        handler.obtainMessage(MSG_ORDERS_DONE, count, 0).sendToTarget();
                    }
                }
            }.start();
        }
    }

    /**
     * Asks the server about one order by its id; only when the response has stat "success" and
     * order_stat "1" does it set status 1 in the database and post the order to the main thread.
     */
    private class OrderInquiryTask implements Runnable {
        private PayRequest order;
        private CountDownLatch latch;

        public OrderInquiryTask(PayRequest order, CountDownLatch latch) {
            this.order = order;
            this.latch = latch;
        }

        @Override
        public void run() {
            try {
                String url = "https://pay.example/sdk_pay_notify.php?ac=display&porder=" + order.getOrderId();
                Result result = RequestBuilder.post().setUrl(url).executeAs(RedDotResponse.class);

                // A failed request or missing JSON leaves the order unchanged; the task then only
                // counts down the latch.
                if (result.isSuccess()) {
                    JSONObject json = ((RedDotResponse) result.getData()).getJson();
                    if (json != null) {
                        Logger.error("InquiryOrder: [%s, %s]", url, json.toString());
                        if (json.optString("stat").equals("success") && json.optString("order_stat").equals("1")) {
                            // updateOrderStatus takes the shared lock, so a task waits while
                            // start2 still holds it.
                            updateOrderStatus(order.getOrderId(), 1);
                            handler.obtainMessage(MSG_UPDATE_ORDER, order).sendToTarget();
                        }
                    }
                }
            } finally {
                // In a finally block, so the latch counts down even if the inquiry throws.
                latch.countDown();
            }
        }
    }
}
