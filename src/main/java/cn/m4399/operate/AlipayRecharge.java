/*
 * Runs one Alipay recharge. isCouponRequired sends an order request built by buildPayParams; on
 * success it stores the returned order id and hands the signed order string to a worker thread.
 * The worker calls payTask.b and posts the returned string back through handler as
 * WHAT_PAY_RESULT, so parsing and the next UI step run on the looper thread that created this
 * object. AlipayRunnable writes orderParams and parseResult later reads it for error reports;
 * orderId is set before startAlipay, so the parsed PayResult carries it.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.SparseIntArray;

import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayRecharge extends RechargeFlow {
    /**
     * Maps status codes to string resource ids. parseResult looks a code up as parsed, before 8000
     * is rewritten to 9001, and falls back to the failed-pay-online string for codes not listed
     * here.
     */
    static SparseIntArray RESULT_MESSAGES = new SparseIntArray();

    static {
        RESULT_MESSAGES.put(9000, ResourceUtil.getStringRes("m4399_rec_result_success"));
        RESULT_MESSAGES.put(8000, ResourceUtil.getStringRes("m4399_rec_result_inquriying_result"));
        RESULT_MESSAGES.put(4000, ResourceUtil.getStringRes("m4399_rec_result_system_abnormal"));
        RESULT_MESSAGES.put(4001, ResourceUtil.getStringRes("m4399_rec_result_error_data"));
        RESULT_MESSAGES.put(6001, ResourceUtil.getStringRes("m4399_rec_result_user_canclled"));
    }

    private static final int WHAT_PAY_RESULT = 1;
    private String orderParams;
    /**
     * Built with the Handler constructor that takes no Looper, so it binds to the looper of the
     * thread that constructs this object; that thread must have one, or the constructor throws.
     */
    private Handler handler =
            new Handler(
                    new Handler.Callback() {
                        // Any code other than 6001, success or failure alike, goes on to
                        // showSmsTimerFragment; only a cancel resets the pay state and finishes
                        // with the shared cancelled result. The lock is the callback object, so
                        // two results are handled one at a time.
                        private synchronized void handlePayResult(String paymentInfo) {
                            PayResult result = parseResult(paymentInfo);

                            /* 6001: 用户取消 */
                            if (result.getCode() != 6001) {
                                showSmsTimerFragment();
                            } else {
                                onPayReset();
                                onPayFinished(PayResult.CANCELLED_RESULT);
                            }
                        }

                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == WHAT_PAY_RESULT) {
                                handlePayResult((String) msg.obj);
                            }
                            // Returning false lets the Handler also run its own handleMessage
                            // after this callback.
                            return false;
                        }
                    });

    public AlipayRecharge(FragmentActivity activity, int rechargeType) {
        super(activity, rechargeType);
        payRunner = new AmountValidator();
    }

    /**
     * Reads the status between "resultStatus={" and "}" and the memo between "};memo={" and "}";
     * the braces are escaped in the patterns. Example: "resultStatus={8000};memo={}" gives code
     * 8000 and an empty memo, so the reason becomes the inquiring-result string and the code is
     * then rewritten to 9001.
     */
    private PayResult parseResult(String result) {
        Logger.debug(result);

        String extractKey = "\\}";
        String statusCode = SettingsStore.extractBetween(result, "resultStatus=\\{", extractKey);
        String reason = SettingsStore.extractBetween(result, "\\};memo=\\{", extractKey);

        // A missing or non-numeric status becomes 7020. That code has no entry in RESULT_MESSAGES,
        // so the reason falls back to the failed-pay-online string unless a memo was given.
        int errCode = SettingsStore.parseIntOr(statusCode, 7020);
        String errReason =
                SettingsStore.isEmpty(reason)
                        ? ResourceUtil.getStringValue(
                        RESULT_MESSAGES.get(
                                errCode,
                                ResourceUtil.getStringRes("m4399_rec_result_failed_pay_online")))
                        : reason;

        // Convert returned code from ali to our code.
        errCode = errCode == 8000 ? 9001 : errCode;

        // Only codes 4000 and 4001 are reported, under the event name pay.third.77.invoke_api,
        // with the sent order string, the reason and the code; a JSONException just skips the
        // report.
        if (errCode == 4000 ||
                errCode == 4001) {
            JSONObject eventDetail = new JSONObject();
            try {
                eventDetail.put("params", orderParams);
                eventDetail.put("reason", errReason);
                eventDetail.put("statusCode", errCode);
                StatsReporter.report(
                        String.format(
                                "pay.third.%s.invoke_api", "77"),
                        eventDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return new PayResult(rechargeType, errCode, errReason, orderId, null);
    }

    @Override
    public boolean isCouponRequired() {
        // A true from the superclass returns at once. Otherwise the order request is started here
        // and true is returned before the server answers, so the outcome arrives only through the
        // callback.
        if (super.isCouponRequired()) return true;

        final RequestParams params =
                buildPayParams(String.valueOf(rechargeType), order);
        new HttpTask<JSONObject>(
                activity,
                new OrderRequest(params),
                new HttpTask.Callback<JSONObject>() {
                    @Override
                    public void onResult(boolean ok, int error, String message, JSONObject data) {
                        if (ok) {
                            // orderId must be set before startAlipay, because parseResult copies
                            // it into the PayResult.
                            orderId = data.optString("order");

                            reportOrderStatus();
                            startAlipay(data);
                        } else {
                            // Every failure is logged with the request params first; only then is
                            // the code used to choose between the repeat result and the error
                            // message.
                            logPayError(params, data, error);
                            // 4002: token validation failed
                            if (4002 == error) {
                                onPayFinished(PayResult.REPEAT_RESULT);
                            } else {
                                showOrderError(message);
                            }
                        }
                    }
                }).start(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_on_processing")));

        return true;
    }

    @Override
    protected RequestParams buildPayParams(String channel, Order order) {
        RequestParams payParams = super.buildPayParams(channel, order);
        payParams.put("body", RechargeSettings.getInstance().getGameName());
        return payParams;
    }

    /**
     * Runs the payment call on a new thread so the caller is not blocked; the result comes back
     * only through handler.
     */
    protected void startAlipay(JSONObject alipay) {
        String orderInfo = buildAlipayParams(alipay);
        Runnable payRunnable = new AlipayRunnable(orderInfo);

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Appends the URL-encoded sign and a fixed RSA sign type to the server's params string.
     * Example: params "a=1" and sign "x+y" give a=1&sign="x%2By"&sign_type="RSA". If a key is
     * absent, optString supplies an empty string.
     */
    private String buildAlipayParams(JSONObject alipay) {
        String extraParams = alipay.optString("params");
        String signParam = alipay.optString("sign");
        try {
            signParam = URLEncoder.encode(signParam, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return extraParams + "&sign=\"" + signParam + "\"&sign_type=\"RSA\"";
    }

    /**
     * Creator that builds an AlipayRecharge for the given activity and recharge type.
     */
    public static class AlipayFactory implements Creator {
        @Override
        public RechargeFlow create(FragmentActivity activity, int rechargeType) {
            return new AlipayRecharge(activity, rechargeType);
        }
    }

    private class AlipayRunnable implements Runnable {
        /**
         * Stores the order string in the outer orderParams field so parseResult can put it in its
         * stats report.
         */
        public AlipayRunnable(String alipayParam) {
            orderParams = alipayParam;
        }

        @Override
        public void run() {
            com.alipay.sdk.app.d payTask = new com.alipay.sdk.app.d(activity);

            Logger.debug("Alipay SDK Version: " + payTask.f());

            // Runs on the worker thread. The returned string is handed to handler, so
            // handlePayResult runs on the handler's looper thread, not here.
            String result = payTask.b(orderParams, true);
            Message msg = handler.obtainMessage(WHAT_PAY_RESULT, result);
            msg.sendToTarget();
        }
    }
}
