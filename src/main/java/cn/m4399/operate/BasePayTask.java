/*
 * Runs the server side of a payment before an SMS is sent. pay first asks for the SEND_SMS
 * permission and calls the parent pay only when the permission result code is 16; any other code
 * shows a rationale toast. When the parent says no coupon is needed, isCouponRequired posts the
 * pay parameters. On success it stores the order id, reports the bill and hands the response to
 * the subclass through onOrderReceived. isOrderValid and isCouponRequired both return true in
 * every case.
 */
package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.permission.PermissionHelper;
import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public abstract class BasePayTask extends RechargeFlow {
    public BasePayTask(FragmentActivity activity, int payChoice) {
        super(activity, payChoice);
        payRunner = new RechargeOrderValidator();
    }

    @Override
    protected boolean isCouponRequired() {
        if (!super.isCouponRequired()) {

            // The recharge type goes out as a string with the current order, and postParams is
            // final so the failure branch can log the same parameters that were sent.
            final RequestParams postParams = buildPayParams(String.valueOf(rechargeType), order);
            new HttpTask<>(activity, new OrderRequest(postParams), new HttpTask.Callback<JSONObject>() {
                @Override
                public void onResult(boolean isSuccessful, int code, String message, JSONObject result) {
                    if (isSuccessful) {
                        // orderId is set before reportBill and onOrderReceived so both can read
                        // it; a response without "order" gives an empty string through optString.
                        orderId = result.optString("order");
                        reportBill();
                        onOrderReceived(result);
                    } else {
                        logPayError(postParams, result, code);

                        // Server code 4002 ends the payment with the repeat result instead of
                        // showing the server message.
                        if (code == 4002) {
                            onPayFinished(PayResult.REPEAT_RESULT);
                        } else {
                            showOrderError(message);
                        }
                    }
                }
            }).start(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_on_processing")));
        }

        // The request runs asynchronously, so true is returned before its callback has fired.
        return true;
    }

    @Override
    protected boolean isOrderValid() {
        return true;
    }

    @Override
    public void pay(final Order order, final FragmentHost callback) {
        new PermissionHelper().requestPermission(activity,
                new ResultCallback<Void>() {
                    @Override
                    public void onComplete(Result<Void> result) {
                        // Only result code 16 goes on to the parent pay; with any other code no
                        // order request is made.
                        if (result.getCode() == 16) {
                            BasePayTask.super.pay(order, callback);
                        } else {
                            NoticeToast.show(ResourceUtil.getStringRes("m4399_rationale_sms_pay"));
                        }
                    }
                },
                ResourceUtil.getStringRes("m4399_rationale_sms_permission"),
                "android.permission.SEND_SMS");
    }

    /**
     * Receives the full success response, called after orderId has been stored.
     */
    protected abstract void onOrderReceived(JSONObject order);
}
