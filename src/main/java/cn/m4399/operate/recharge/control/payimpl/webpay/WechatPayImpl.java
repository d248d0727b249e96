package cn.m4399.operate.recharge.control.payimpl.webpay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.util.List;

import cn.m4399.operate.PayCallback2;
import cn.m4399.operate.Logger;
import cn.m4399.operate.RechargeFlow;
import cn.m4399.operate.AppInfo;
import cn.m4399.operate.HttpTask;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.OrderRequest;
import cn.m4399.operate.recharge.model.PayResult;
import com.loopj.android.http.RequestParams;
import cn.m4399.operate.AmountValidator;

import org.json.JSONObject;

public class WechatPayImpl extends WebPayImpl {
    public static class Factory implements RechargeFlow.Creator {
        @Override
        public RechargeFlow create(FragmentActivity activity, int channel) {
            return new WechatPayImpl(activity, channel);
        }
    }

    public WechatPayImpl(FragmentActivity activity, int channel) {
        super(activity, channel);
        // Reassigns the same validator type that WebPayImpl's constructor already set.
        payRunner = new AmountValidator();
    }

    /**
     * Unlike the base callback, neither a display URL nor a leave finishes the payment. Both move
     * on to the SMS timer fragment.
     */
    protected PayCallback2 dialogCallback = new PayCallback2() {
        @Override
        public void onDisplayUrl(String acUrl) {
            showSmsTimerFragment();
        }

        @Override
        public void onResult(int result, String msg) {
            PayResult res =
                    new PayResult(rechargeType, result, msg, orderId,
                            buildSmsHint());
            onPayFinished(res);
        }

        @Override
        public void onLeave() {
            showSmsTimerFragment();
        }
    };

    private String buildSmsHint() {
        // The hint is the localized prefix followed by hintOne from the pay config.
        return ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_hint_prefix")) + payConfig.config.hintOne;
    }

    private boolean tryOpenWechat() {
        Intent intent = new Intent();
        intent.setData(Uri.parse("weixin://"));
        PackageInfo wechat = AppInfo.getPackageInfo2("com.tencent.mm");
        if (wechat != null) {
            Logger.error("Wechat app installed: %s, %s, %s", wechat.packageName, wechat.versionName,
                    wechat.versionCode);
            if (canHandleIntent(activity, intent)) {
                Logger.error("Support weixin:// protocol");
                return true;
            } else {
                Toast.makeText(activity, ResourceUtil.getStringRes("m4399_rec_wx_install_tips"),
                        Toast.LENGTH_LONG).show();
                Logger.error("Do not Support weixin:// protocol");
            }
        }

        return false;
    }

    private boolean handleSpecialPay() {
        // A disabled channel shows the shutdown dialog and stops the flow. Returning true tells
        // the caller the request was handled.
        if (!payConfig.enabled) {
            showMtConfirmDialog(payConfig.config.shutdownTitle);
            return true;
        } else if (!isOrderValid()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCouponRequired() {
        if (handleSpecialPay()) {
            return true;
        }

        // Wechat must be installed and able to handle weixin://
        if (!tryOpenWechat()) {
            // Returns true even when the flow stops, so the caller sees the same value on every
            // path.
            return true;
        }

        // Reached only after the enabled, validity and app checks pass. The recharge type is sent
        // as the pay type in decimal text form.
        final RequestParams gamePayParams = buildPayParams(String.valueOf(rechargeType), order);

        new HttpTask<>(activity, new OrderRequest(gamePayParams),
                new HttpTask.Callback<JSONObject>() {
                    @Override
                    public void onResult(boolean success, int statusCode,
                                         String errorResponse, JSONObject response) {
                        if (success) {
                            // This request returns JSON, so the order id and page URL are read as
                            // fields rather than parsed from a URL string.
                            orderId = response.optString("order");
                            reportBill();
                            openPayPage(rechargeType, response.optString("url"));
                        } else {
                            logPayError(gamePayParams, response, statusCode);
                            // Status 4002 ends the flow with the shared REPEAT_RESULT. Other
                            // failures show the server's error text.
                            if (statusCode == 4002) {
                                onPayFinished(PayResult.REPEAT_RESULT);
                            } else {
                                showOrderError(errorResponse);
                            }
                        }
                    }

                }).start(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_on_processing")));
        return true;
    }

    private boolean canHandleIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfos =
                context.getPackageManager().queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY limits the match to activities that accept the default category, as
        // an implicit start would require.
        return resolveInfos.size() > 0;
    }

    @Override
    protected void handlePayResult(String url, JSONObject response) {
    }

    @Override
    public void openPayPage(int channel, String url) {
        // dialogCallback is passed, not the inherited callback, so display URLs and leaves go to
        // the SMS timer fragment instead of loadDisplayUrl.
        GlassPayWebDialog mBasePayDialog = GlassPayWebDialog.newInstance(url);
        mBasePayDialog.setPayCallback(dialogCallback);
        mBasePayDialog.show(activity.getSupportFragmentManager(), "GlassPayWebDialog");
    }
}
