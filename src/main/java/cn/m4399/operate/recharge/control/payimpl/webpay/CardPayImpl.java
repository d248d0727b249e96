/*
 * Card payment flow built on WebPayImpl. It adds the card string and card password fields to the
 * order request and shows the pay URL in a CardlPayWebDialog. The display page's JSON comes back
 * through handlePayResult, which picks a result code from that body and from markers in the URL.
 * onPayFinished then replaces the message for codes 9001 and 7001 with card-specific tip text
 * before the base flow handles the result.
 */
package cn.m4399.operate.recharge.control.payimpl.webpay;

import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.RechargeOrderValidator;
import cn.m4399.operate.RechargeFlow;
import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CardPayImpl extends WebPayImpl {
    public static class Factory implements RechargeFlow.Creator {
        @Override
        public RechargeFlow create(FragmentActivity activity, int channel) {
            return new CardPayImpl(activity, channel);
        }
    }

    public CardPayImpl(FragmentActivity activity, int channel) {
        super(activity, channel);
        // The WebPayImpl constructor installs an AmountValidator first, so this assignment must
        // come after super() to take effect.
        payRunner = new RechargeOrderValidator();
    }

    @Override
    protected RequestParams buildPayParams(String payType, Order order) {
        // The base parameters are built first so that the two card fields are added to the same
        // request rather than replacing it.
        RequestParams params = super.buildPayParams(payType, order);

        params.put("kastr", order.getExtra());
        params.put("kapwd", order.getChannel());
        return params;
    }

    @Override
    public void onPayFinished(PayResult result) {
        // Every result passes through here, including those from the dialog callback. For 9001 and
        // 7001 any message set earlier is overwritten with the card tip text, so the server text
        // chosen in handlePayResult does not reach the base flow for those codes.
        if (result.getCode() == 9001) {
            result.setMessage(
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_card_delay_tips")));
        } else if (result.getCode() == 7001) {
            result.setMessage(
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_card_error_tips")));
        }
        super.onPayFinished(result);
    }

    @Override
    public void openPayPage(int channel, String url) {
        CardlPayWebDialog cash =
                CardlPayWebDialog.newInstance(url);
        cash.setPayCallback(callback);
        cash.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    @Override
    protected void handlePayResult(String url, JSONObject response) {
        // A "msg=" anywhere in the display URL marks the result as failed, even if the JSON says
        // success.
        boolean error = SettingsStore.contains(url, "msg=");
        // With a null response the code stays 7001 and the message stays empty. onPayFinished then
        // fills in the card error tip.
        int result = 7001;
        String msg = "";
        if (response != null) {
            if (response.optString("stat").equals("success")
                    && response.optString("order_stat").equals("1") && !error) {
                result = 9000;
                msg = getResultMessage(result);
            } else {
                // The order is not confirmed and the URL carries no error marker, so the code is 0
                // with an empty message.
                if (!error) {
                    result = 0;
                } else {
                    // Example: for a URL containing both "msg=" and "card-99", the code is 9001
                    // and its message is later swapped for the delay tip.
                    if (SettingsStore.contains(url, "card-99")) {
                        result = 9001;
                        msg = getResultMessage(result);
                    } else {
                        result = 7001;
                        // The server's "msg" is used only when the key exists and is not JSON
                        // null. Otherwise the stock 7001 text is used.
                        msg =
                                response.has("msg") && !response.isNull("msg") ? response.optString("msg")
                                        : getResultMessage(result);
                    }
                }
            }
        }

        onPayFinished(new PayResult(rechargeType, result, msg, orderId, null));
    }
}
