/*
 * A recharge flow for the QQ wallet channel. isCouponRequired first defers to the parent, then
 * checks that some app can handle mqqapi URIs, then posts an order request. On success it stores
 * the order id, reports the bill and opens the returned mqqapi URL in QQ, and after a delay it
 * shows the SMS timer fragment. Every path of isCouponRequired returns true. The nested factory
 * builds instances for the RechargeFlow creator mechanism.
 */
package cn.m4399.operate;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.m4399.operate.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class QqWalletPayment extends RechargeFlow {

    public QqWalletPayment(FragmentActivity activity, int rechargeType) {
        super(activity, rechargeType);
        // Replaces the inherited payRunner with an AmountValidator for this channel.
        payRunner = new AmountValidator();
    }

    private boolean canResolveQqWallet() {
        // A probe intent with a fixed mqqapi URI. It is only resolved, never started, to test
        // whether an installed app handles the scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqapi://forward/url?src_type=web&style=default&=1&version=1" +
                        "&url_prefix=aHR0cHM6Ly9teXVuLnRlbnBheS5jb20vbXFxL3BheS9pbmRleC5zaHRtbD9zY2hlbWE9bTQzOTlzZGs6Ly9wb3JkZXI9MjAxNjA3MTIxOTQxMDczMzIzMzAwNyZhcHBfanVtcD0xJl93dj0xMDI3JnQ9MVYzZDY4OTZkZmQwN2M0YmMwNzA1ZDQ5OWVlYTU1ZDI="));
        PackageManager packageManager = this.activity.getPackageManager();
        ComponentName cName = intent.resolveActivity(packageManager);
        return cName != null;
    }

    protected void launchQqWallet(JSONObject result) {
        // A null response, or a url that does not start with "mqqapi", is shown as a server
        // communication error instead of being launched.
        if (result == null || !result.optString("url", "").startsWith("mqqapi")) {
            showOrderError(ResourceUtil.getStringValue(
                    ResourceUtil.getStringRes("m4399_rec_result_server_communication_error")));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.optString("url")));
        // Restricting the intent to the QQ package keeps other apps from handling the payment URL.
        intent.setPackage("com.tencent.mobileqq");
        try {
            activity.startActivity(intent);
            // The SMS timer fragment is posted to the main looper 4000 ms later, and only when
            // startActivity did not throw.
            Handler handler = new Handler(activity.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSmsTimerFragment();
                }
            }, 4000);
        } catch (Exception e) {
            // On a launch failure, the intent extras and the exception are reported as a stats
            // event before the "not supported" notice is shown.
            JSONObject extendInfo = new JSONObject();
            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    extendInfo.put("params", bundle.toString());
                }
                extendInfo.put("reason", e.toString());
                StatsReporter.report("pay.third.qq.launch_app", extendInfo);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            NoticeToast.show(ResourceUtil.getStringValue(
                    ResourceUtil.getStringRes("m4399_rec_qq_wallet_not_support")));
        }
    }

    @Override
    public boolean isCouponRequired() {
        if (super.isCouponRequired()) {
            return true;
        }
        // With no handler installed, the user gets a toast and no order request is sent.
        if (!canResolveQqWallet()) {
            Toast.makeText(activity,
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_qq_wallet_not_support")),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        // Pay params are built from the recharge type as a string together with the current order.
        final RequestParams params = buildPayParams(String.valueOf(rechargeType), order);
        new HttpTask<>(activity, new OrderRequest(params), new HttpTask.Callback<JSONObject>() {
            @Override
            public void onResult(boolean success, int state, String message, JSONObject response) {
                if (success) {
                    orderId = response.optString("order");
                    reportBill();
                    launchQqWallet(response);
                } else {
                    logPayError(params, response, state);
                    // State 4002 finishes the flow with REPEAT_RESULT; every other failure state
                    // shows the communication error.
                    if (state == 4002) {
                        onPayFinished(PayResult.REPEAT_RESULT);
                    } else {
                        String failText = ResourceUtil.getStringValue(
                                ResourceUtil.getStringRes("m4399_rec_result_server_communication_error"));
                        showOrderError(failText);
                    }
                }
            }
        }).start(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_on_processing")));
        // Returns right away; the order outcome arrives later in the callback.
        return true;
    }

    public static class QqWalletFactory implements RechargeFlow.Creator {
        @Override
        public RechargeFlow create(FragmentActivity activity, int rechargeType) {
            return new QqWalletPayment(activity, rechargeType);
        }
    }
}
