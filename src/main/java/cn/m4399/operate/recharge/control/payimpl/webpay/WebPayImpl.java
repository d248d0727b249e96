/*
 * Base for web-page payment flows. isCouponRequired submits the order and receives the pay page
 * URL as text, takes the order id from it, reports the bill and calls openPayPage. Subclass
 * dialogs report back through callback: a display URL is fetched as JSON by loadDisplayUrl and
 * judged by the subclass's handlePayResult, while results and leaves go straight to onPayFinished.
 * orderId, rechargeType, order and activity are shared state inherited from RechargeFlow and read
 * by every step.
 */
package cn.m4399.operate.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.PayCallback2;
import cn.m4399.operate.Logger;
import cn.m4399.operate.RechargeFlow;
import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.HttpTask;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.UrlOrderRequest;
import cn.m4399.operate.recharge.model.PayResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.AmountValidator;
import cn.m4399.operate.StatsReporter;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class WebPayImpl extends RechargeFlow {

    /**
     * Handed to the page dialogs by subclasses. Each method either finishes the payment or starts
     * the display-page fetch.
     */
    protected PayCallback2 callback = new PayCallback2() {
        @Override
        public void onDisplayUrl(String acUrl) {
            loadDisplayUrl(acUrl);
        }

        @Override
        public void onResult(int result, String msg) {
            // The last PayResult argument is an empty string here, while handlePayResult
            // implementations pass null.
            PayResult payResult = new PayResult(rechargeType, result, msg, orderId, "");
            onPayFinished(payResult);
        }

        @Override
        public void onLeave() {
            // A user leaving the page always ends with code 9002 and the leave message.
            PayResult payResult = new PayResult(rechargeType, 9002,
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_leave_wap")),
                    orderId, "");
            onPayFinished(payResult);
        }
    };

    public WebPayImpl(FragmentActivity activity, int channel) {
        super(activity, channel);
        payRunner = new AmountValidator();
    }

    @Override
    public boolean isCouponRequired() {
        // Submit the order unless the base flow already handled the payment
        if (!super.isCouponRequired()) {
            // The recharge type is sent as the pay type in decimal text form.
            final RequestParams gamePayParams = buildPayParams(String.valueOf(rechargeType), order);

            new HttpTask<>(activity, new UrlOrderRequest(gamePayParams),
                    new HttpTask.Callback<String>() {
                        @Override
                        public void onResult(boolean success, int statusCode,
                                             String errorResponse, String response) {
                            if (success) {
                                // The response is the pay page URL. The order id is the text
                                // between "order=" and "&". For example, "…?order=A12&sign=x"
                                // yields "A12".
                                orderId = SettingsStore.extractBetween(response, "order=", "&");
                                reportBill();
                                // Subclasses receive rechargeType as the channel and the raw
                                // response as the page URL.
                                openPayPage(rechargeType, response);
                            } else {
                                // Failed order requests are reported to stats as "pay.order" with
                                // the request parameters and the status.
                                JSONObject stats = new JSONObject();
                                try {
                                    stats.put("params", gamePayParams.toString());
                                    RequestParams res = new RequestParams();
                                    res.put("statusCode", statusCode);
                                    res.put("errorResponse", errorResponse);
                                    res.put("url", response);
                                    stats.put("response", res.toString());
                                    StatsReporter.report("pay.order", stats);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Status 4002 ends the flow with the shared REPEAT_RESULT instead
                                // of showing an error.
                                if (statusCode == 4002) {
                                    onPayFinished(PayResult.REPEAT_RESULT);
                                } else {
                                    showOrderError(errorResponse);
                                }
                            }
                        }

                    }).start(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_on_processing")));
        }
        // Returns true on every path, including when the base flow handled the payment.
        return true;
    }

    /**
     * Called from the dialog callback with the "ac=display" URL. A new client fetches it as JSON,
     * and the progress dialog is shown on start and dismissed on finish for both success and
     * failure.
     */
    protected void loadDisplayUrl(String url) {
        Logger.debug("WebPayImpl, onCaptureAcDisplayUrl: " + url);

        final ProgressDialog dialog = new ProgressDialog(activity,
                ResourceUtil.getStringRes("m4399_rec_on_parsing_result"));
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog.show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.debug("onCaptureAcDisplayUrl, onSuccess: [ statusCode=" + statusCode
                                + ", response=" + response + "]");
                        // The original URL is passed along so subclasses can look for "msg=" in
                        // it.
                        handlePayResult(url, response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Logger.debug(
                                "onCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode + ", errorResponse="
                                        + errorResponse + "]");
                        // Both failure overloads, JSON body or plain text, end the payment with
                        // code 3003.
                        onLoadFailed();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Logger.debug(
                                "onCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode + ", responseString="
                                        + responseString + "]");
                        onLoadFailed();
                    }

                    private void onLoadFailed() {
                        PayResult payResult = new PayResult(rechargeType, 3003,
                                PayResult.getMessageForCode(3003), orderId, null);
                        onPayFinished(payResult);
                    }
                });
    }

    /**
     * Shows the pay page for the given URL. Implementations must route the page's events into a
     * PayCallback2 for the flow to finish.
     */
    public abstract void openPayPage(int channel, String url);

    /**
     * Turns the display page's JSON, which may be null, and its URL into a PayResult through
     * onPayFinished.
     */
    protected abstract void handlePayResult(String url, JSONObject response);
}
