/*
 * Posts the account's device property and session state to the activation endpoint. It then sets
 * the user's activated flag from the answer and passes the same user object to the callback,
 * together with the request's outcome.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * Activates a newly registered account on the server before its first login completes.
 */
class Activation {
    private static final String ACTIVATE_URL = "https://m.4399api.com/openapiv2/oauth-activate.html";

    void activate(Activity activity, final UserAccount user, final ResultCallback<UserAccount> callback) {
        RequestBuilder.post().setUrl(ACTIVATE_URL)
                .addBodyParam("device", OperateContext.getInstance().getDeviceProperty(user.uid))
                .addBodyParam("state", user.state)
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onResult(ApiResult<RedDotResponse> result) {
                        // Overwritten on every answer: any failure, or a success whose code is not
                        // 200, leaves the account marked as not activated.
                        user.activated = result.isSuccess() && result.code() == 200;
                        callback.onResult(new ApiResult<>(result, user));
                    }
                });
    }
}
