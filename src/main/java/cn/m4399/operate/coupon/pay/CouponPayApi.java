/*
 * Runs two server calls behind a progress dialog. Each method shows the dialog on the given
 * activity and posts the device info and login state plus one extra key. When the asynchronous
 * reply arrives, it dismisses the dialog before passing the unchanged result to the caller.
 * fetchPayInfo sends "mark" and parses the reply into PayInfo; claimCoupon sends "cid" and parses
 * it into RedDotResponse. Both post to the same endpoint constant.
 */
package cn.m4399.operate.coupon.pay;

import android.app.Activity;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;

class CouponPayApi {

    private static final String GET_NEW_PAY_URL =
            "https://api.example/openapiv2/gbcoupon-getNewPay.html";

    /**
     * Get pay info for the given mark
     */
    static void fetchPayInfo(Activity activity, String mark, final ResultCallback<PayInfo> callback) {
        // The dialog is created and shown before the request starts, so it covers the whole wait
        // and is closed only in the callback below.
        final ProgressDialog progressDialog = new ProgressDialog(activity,
                ResourceUtil.getStringRes("m4399_rec_on_processing"));
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("state", OperateContext.getInstance().getLoginResult().state);
        params.put("mark", mark);

        RequestBuilder.post()
                .setUrl(GET_NEW_PAY_URL)
                .addBodyParams(params)
                .executeAsync(PayInfo.class,
                        new ResultCallback<PayInfo>() {

                            @Override
                            public void onComplete(ApiResult<PayInfo> result) {
                                // Dismissing first means the dialog is gone on success and failure
                                // alike before the caller reacts, for example by updating its
                                // views.
                                progressDialog.dismiss();
                                callback.onComplete(result);
                            }
                        }
                );
    }

    static void claimCoupon(Activity activity, String couponId, final ResultCallback<RedDotResponse> callback) {
        final ProgressDialog progressDialog = new ProgressDialog(activity,
                ResourceUtil.getStringRes("m4399_rec_on_processing"));
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("state", OperateContext.getInstance().getLoginResult().state);
        params.put("cid", couponId);

        RequestBuilder.post()
                .setUrl(GET_NEW_PAY_URL)
                .addBodyParams(params)
                .executeAsync(RedDotResponse.class,
                        new ResultCallback<RedDotResponse>() {
                            @Override
                            public void onComplete(ApiResult<RedDotResponse> result) {
                                // Same order as fetchPayInfo: the dialog closes whatever the
                                // outcome, and the caller alone decides how a failure is reported.
                                progressDialog.dismiss();
                                callback.onComplete(result);
                            }
                        }
                );
    }
}
