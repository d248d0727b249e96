/*
 * Phone payment flow that reuses NormalWebPayImpl's dialog and order request but decides results
 * its own way. Before deciding, it saves the current recharge phone number into the default shared
 * preferences. On a display URL carrying "msg=", it does not finish the payment and instead shows
 * the SMS timer fragment, so no PayResult is produced on that path.
 */
package cn.m4399.operate.recharge.control.payimpl.webpay;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.RechargeState;
import cn.m4399.operate.RechargeFlow;
import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.AmountValidator;
import cn.m4399.operate.recharge.model.PayResult;

import org.json.JSONObject;

public class PhonePayImpl extends NormalWebPayImpl {
    public static class Factory implements RechargeFlow.Creator {
        @Override
        public PhonePayImpl create(FragmentActivity activity, int channel) {
            return new PhonePayImpl(activity, channel);
        }
    }

    public PhonePayImpl(FragmentActivity activity, int channel) {
        super(activity, channel);
        // Reassigns the same validator type that the WebPayImpl constructor already set.
        payRunner = new AmountValidator();
    }

    @Override
    protected void handlePayResult(String url, JSONObject response) {
        boolean error = SettingsStore.contains(url, "msg=");
        int result = 7001;
        String msg = "";

        // The phone is saved under "REGISTERPHONE" on every result, before the outcome is known.
        // apply() writes asynchronously.
        if (RechargeState.getPhone() != null) {
            PreferenceManager
                    .getDefaultSharedPreferences(
                            OperateContext.getInstance().getContext())
                    .edit()
                    .putString("REGISTERPHONE", RechargeState.getPhone())
                    .apply();
        }
        if (response == null) {
            result = 7001;
            msg = getResultMessage(result);
        } else {
            if (response.optString("stat").equals("success")
                    && response.optString("order_stat").equals("1") && !error) {
                result = 9000;
                msg = getResultMessage(result);
            } else {
                // The error path returns early without calling onPayFinished, and the flow
                // continues in the SMS timer fragment.
                if (error) {
                    showSmsTimerFragment();
                    return;
                } else {
                    // Not confirmed and no error marker gives code 0 with an empty message.
                    result = 0;
                }
            }
        }
        onPayFinished(new PayResult(rechargeType, result, msg, orderId, null));
    }
}
