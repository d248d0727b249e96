/*
 * Runs the OAuth login through an external activity started for result. The returned refresh token
 * and uid are exchanged for an OAuth model. Whenever the server asks for verification, a captcha
 * is solved and the model is fetched again. Every outcome ends in
 * LoginManager.processLoginResponse followed by finishing the hosting activity.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.KeyValueMap;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.RouterHelper;
import cn.m4399.operate.account.verify.CaptchaResult;
import cn.m4399.operate.account.verify.CaptchaVerifier;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.Map;

class OauthLoginHandler {
    static final String KEY_ACTION_OAUTH = "LoginRelayFragment.KEY_ACTION_OAUTH";
    /**
     * Request code used both to start the OAuth activity and to filter its result.
     */
    private static final int REQUEST_CODE_OAUTH = 520;

    void startOauthActivity(Fragment fragment, String action) {
        RouterHelper.startForResult(fragment, action, REQUEST_CODE_OAUTH);
    }

    void onOauthResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_OAUTH) {
            // Only an OK result with data proceeds. The udid extra becomes the device tag before
            // the token is exchanged.
            if (resultCode == Activity.RESULT_OK && data != null) {
                OperateContext.getInstance().setDeviceTag(data.getStringExtra("udid"));
                parseOauthResult(activity, data);
            } else {
                // Any other result is reported and the login ends as a user cancel with code 18.
                new ErrorReporter().setAction("login.auth.refresh_token").setIntent(data)
                        .setStatusCode(resultCode).send();
                activity.finish();
                finishWithResult(activity, new ApiResult<OauthModel>(
                        18, false,
                        ResourceUtil.getStringRes("m4399_ope_login_failed_user_cancelled")));
            }
        }
    }

    private void parseOauthResult(Activity activity, Intent intent) {
        // Stays empty when the result carries no uid extra.
        String uid = "";
        if (intent.hasExtra("uid")) {
            // The uid extra may hold a string or a long. Reading a long as a string returns null
            // and logs a warning; it does not throw, so a null result falls back to the long.
            try {
                uid = intent.getStringExtra("uid");
                if (uid == null) {
                    uid = String.valueOf(intent.getLongExtra("uid", 0));
                }
            } catch (Exception e) {
                uid = String.valueOf(intent.getLongExtra("uid", 0));
            }
        }

        final String refreshToken = intent.getStringExtra("refresh_token");
        refreshToken(activity, refreshToken, uid);
    }

    private void refreshToken(final Activity activity, final String refreshToken,
                              final String uid) {
        // Exchanges the refresh token. A failure is reported and ends the login; success goes to
        // the verify check.
        OperateContext.getInstance().loginByRefreshToken(refreshToken, uid, new ResultCallback<OauthModel>() {
            @Override
            public void onResult(ApiResult<OauthModel> result) {
                if (result.isSuccess()) {
                    verifyRefreshToken(activity, result, refreshToken, uid);
                } else {
                    finishOauthLogin(activity, result);
                }
            }
        });
    }

    private void verifyRefreshToken(Activity activity, ApiResult<OauthModel> result,
                                    final String refreshToken, final String uid) {
        OauthModel body = result.data();
        // Loops with requestOauthInfo until a model no longer asks for verification. Only then
        // does it reach LoginManager.
        if (body.needsVerify()) {
            new CaptchaVerifier().verify(activity, body.verifyModel, uid,
                    new ResultCallback<CaptchaResult>() {
                        @Override
                        public void onResult(ApiResult<CaptchaResult> result) {
                            if (result.isSuccess()) {
                                requestOauthInfo(activity, refreshToken,
                                        uid, result.data());
                            } else {
                                finishWithResult(activity, new ApiResult<OauthModel>(result));
                            }
                        }
                    });
        } else {
            finishWithResult(activity, result);
        }
    }

    private void requestOauthInfo(final Activity activity, String refreshToken, String uid,
                                  CaptchaResult captcha) {
        // Body of the captcha request: captcha, refresh token and device properties for the uid.
        final Map params = new KeyValueMap<>()
                .with("captcha", captcha.getCaptcha())
                .with("refresh_token", refreshToken)
                .with("device", OperateContext.getInstance().getDeviceProperty(uid));
        // Session token is sent as suid only when the user detail enables it.
        if (OperateContext.getInstance().getUserDetail().suidEnabled) {
            params.put("suid", OperateContext.getInstance().getSessionToken());
        }
        RequestBuilder.post().setUrl("https://m.gameapi.example/openapiv2/oauth-getinfobyrefresh.html")
                .addBodyParams(params)
                .executeAsync(OauthModel.class, new ResultCallback<OauthModel>() {
                    @Override
                    public void onResult(ApiResult<OauthModel> result) {
                        if (result.isSuccess()) {
                            verifyRefreshToken(activity, result, refreshToken, uid);
                        } else {
                            finishOauthLogin(activity, result);
                        }
                    }
                });
    }

    /**
     * Ends the login without an error report. finishOauthLogin below also sends one.
     */
    private void finishWithResult(Activity activity, ApiResult<OauthModel> result) {
        LoginManager.getInstance().processLoginResponse(result);
        activity.finish();
    }

    private void finishOauthLogin(Activity activity, ApiResult<OauthModel> result) {
        new ErrorReporter().setAction("login.auth.refresh_token").setActivity(activity)
                .setStatusCode(result.code()).setErrorResponse(result.message()).send();
        LoginManager.getInstance().processLoginResponse(result);
        activity.finish();
    }
}
