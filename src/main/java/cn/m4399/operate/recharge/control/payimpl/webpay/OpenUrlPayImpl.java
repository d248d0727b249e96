/*
 * Web payment flow that logs the pay URL and then shows it in a NormalPayWebDialog. Its result
 * decision matches NormalWebPayImpl: a null body gives 7001, a confirmed order on a URL without
 * "msg=" gives 9000, a "msg=" URL gives 7001 with the server message when present, and anything
 * else gives 0.
 */
package cn.m4399.operate.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.Logger;
import cn.m4399.operate.RechargeFlow;
import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.recharge.model.PayResult;

import org.json.JSONObject;

public class OpenUrlPayImpl extends WebPayImpl {
    public static class Factory implements RechargeFlow.Creator {
        @Override
        public RechargeFlow create(FragmentActivity activity, int channel) {
            return new OpenUrlPayImpl(activity, channel);
        }
    }

    public OpenUrlPayImpl(FragmentActivity activity, int channel) {
        super(activity, channel);
    }

    @Override
    public void openPayPage(int channel, String url) {
        Logger.debug("Will open url: " + url);
        // The channel is passed as the dialog id, which appears in its load-error stats key.
        NormalPayWebDialog payWebDialog = NormalPayWebDialog.newInstance(false, url, channel);
        payWebDialog.setCallback(callback);
        payWebDialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    @Override
    protected void handlePayResult(String url, JSONObject response) {
        // The error marker comes from the URL that was fetched, not from the JSON body.
        boolean error = SettingsStore.contains(url, "msg=");

        int result = 7001;
        String msg = "";
        if (response == null) {
            result = 7001;
            msg = getResultMessage(result);
        } else {
            // For example, {"stat":"success","order_stat":"1"} on a URL without "msg=" gives 9000.
            // The same body on a "…?msg=x" URL falls to the error branch.
            if (response.optString("stat").equals("success")
                    && response.optString("order_stat").equals("1") && !error) {
                result = 9000;
                msg = getResultMessage(result);
            } else {
                if (!error) {
                    result = 0;
                } else {
                    // When the body has no "msg" or it is JSON null, the stock 7001 message is
                    // used.
                    result = 7001;
                    msg =
                            response.has("msg") && !response.isNull("msg") ? response.optString("msg")
                                    : getResultMessage(result);
                }
            }
        }

        onPayFinished(new PayResult(rechargeType, result, msg, orderId, null));
    }
}
