/*
 * Shows the verify dialog for the model's verification and phone, then turns the dialog's outcome
 * into a CaptchaResult for the caller.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.text.TextUtils;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResultCallback;

/**
 * Runs the verification a login answer asks for and hands back its result for the retry.
 */
public class CaptchaVerifier {

    public void verify(Activity activity, VerifyModel model, final String uid, final ResultCallback<CaptchaResult> callback) {
        new VerifyDialogFactory().showVerifyDialog(activity, model.info, model.phone, new ResultCallback<VerifyParams>() {
            @Override
            public void onComplete(Result<VerifyParams> result) {
                if (!result.isSuccess()) {
                    // A failed dialog outcome is passed on with no result data.
                    callback.onResult(new ApiResult<CaptchaResult>(result));
                    return;
                }
                VerifyParams params = result.getData();
                if (!TextUtils.isEmpty(uid)) {
                    // Added only when non-empty, so the params never carry an empty uid; the
                    // params object itself is changed before it is serialized.
                    params.add("uid", uid);
                }
                callback.onResult(new ApiResult<>(result, new CaptchaResult(params)));
            }
        });
    }
}
