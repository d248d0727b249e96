/*
 * Handles the OAuth model requested by LoginManager.loginWithProgress and picks the next login
 * step. A logged-in model is processed directly. Otherwise it routes in this order: game box, then
 * quick login, then the web OAuth page. Its fields are read by OauthVerifyCallback and the dialog
 * click listeners, so they act on the same activity, URL provider and progress dialog.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.support.app.ProgressDialog;

class LoginResultCallback implements ResultCallback<OauthModel> {
    final LoginManager loginManager;
    final ProgressDialog progressDialog;
    final OauthUrlProvider urlProvider;
    final Activity activity;

    LoginResultCallback(LoginManager loginManager, ProgressDialog progressDialog,
                        Activity activity, OauthUrlProvider urlProvider) {
        this.loginManager = loginManager;
        this.progressDialog = progressDialog;
        this.activity = activity;
        this.urlProvider = urlProvider;
    }

    @Override
    public void onResult(ApiResult<OauthModel> result) {
        // Request failure is reported through notifyCallback, so the mapped status reaches the
        // caller.
        if (!result.isSuccess()) {
            loginManager.notifyCallback(new ApiResult<UserAccount>(result));
            progressDialog.dismiss();
            return;
        }

        final OauthModel body = result.data();
        if (body.isLoggedIn()) {
            // Rewrapped with code 20, which notifyCallback passes through unchanged, while keeping
            // the success flag, message and model.
            loginManager.processLoginResponse(new ApiResult<OauthModel>(
                    20, result.isSuccess(), result.message(), result.data()));
            progressDialog.dismiss();
            return;
        }

        if (loginManager.shouldSwitchUser()) {
            LoginManager
                    .startGameBoxLogin(activity, "com.m4399.gamecenter.action.OAUTH");
            progressDialog.dismiss();
            return;
        }

        if (loginManager.isQuickLoginEnabled()) {
            final QuickLoginHelper quickLoginHelper = new QuickLoginHelper();
            // Progress dialog stays open here. OauthVerifyCallback dismisses it once the quick
            // login check answers.
            quickLoginHelper.checkQuickLoginSwitch(
                    new OauthVerifyCallback(this, quickLoginHelper, body));
        } else {
            loginManager.startOauthLogin(activity, body.webMainUrl, body.webBackupUrl, urlProvider);
            progressDialog.dismiss();
        }
    }
}
