/*
 * Runs the one-tap, password-free login built on LoginNonPassword. checkQuickLoginSwitch asks the
 * label endpoint whether the feature is switched on. If so, it initializes the library and reports
 * whether this device can use it, with success only for code 0. startLogin opens the library's
 * login screen. A successful login is exchanged for an OAuth result via the refresh token, and a
 * result that needs verification goes through a captcha, then a retry on the getinfobyrefresh
 * endpoint, which feeds back into handleLoginResult. Every outcome is handed to
 * LoginManager.processLoginResponse.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.KeyValueMap;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.account.onekey.api.AccountCandidate;
import cn.m4399.operate.account.onekey.api.AccountNegotiation;
import cn.m4399.operate.account.onekey.api.Client;
import cn.m4399.operate.account.onekey.api.LoginNonPassword;
import cn.m4399.operate.account.onekey.api.LoginUiModel;
import cn.m4399.operate.account.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.account.onekey.api.OnResultListener;
import cn.m4399.operate.account.onekey.api.Options;
import cn.m4399.operate.account.onekey.api.User;
import cn.m4399.operate.account.verify.CaptchaVerifier;
import cn.m4399.operate.account.verify.CaptchaResult;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Oauth refresh token login
 */
class QuickLoginHelper {
    private static final String labelIndexUrl = "https://m.4399api.com/openapiv2/label-index.html";
    private final int loginCode = 102;

    void checkQuickLoginSwitch(final ResultCallback<Void> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", OperateContext.getInstance().getLoginResult().state);
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("key", "sdk_third_login_swith");

        RequestBuilder.post()
                .setUrl(labelIndexUrl)
                .addBodyParams(params)
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onResult(ApiResult<RedDotResponse> result) {
                        JSONObject func = result.data().getJson();
                        // Any non-empty func_switch value moves on to initialization, because the
                        // value itself is never inspected. A null JSON, an explicit JSON null or
                        // an empty string ends with FAILURE, and init never runs.
                        if (func == null || func.isNull("func_switch") || TextUtils.isEmpty(func.optString("func_switch"))) {
                            callback.onResult(new ApiResult<>(ApiResult.FAILURE));
                            return;
                        }

                        Logger.debug("quick login test 4 getClientId :" + OperateContext.getInstance().getUserDetail().gameClientId);

                        initQuickLogin(callback);
                    }
                });
    }

    private void initQuickLogin(final ResultCallback<Void> callback) {
        // debuggable is off, and the library gets the application context held by OperateContext.
        Options opts = new Options().debuggable(false).appContext(OperateContext.getInstance().getContext());
        final Client client = new Client().withId(OperateContext.getInstance().getUserDetail().gameClientId);
        // The init outcome is only logged: canSupport runs whatever label init returns.
        LoginNonPassword.init(opts, client, new OnResultListener() {
            @Override
            public void onResult(long label, String message) {
                Logger.debug("quick login test 4 init: " + label + ", " + message);

                LoginNonPassword.canSupport(new OnResultListener() {
                    @Override
                    public void onResult(long code, String message) {
                        Logger.debug("quick login test 4 LOGIN_TYPE_WAP code :" + code);
                        // The canSupport code becomes the result code, and success means exactly
                        // code 0; for example, code 0 gives success and code 5 gives failure with
                        // code 5.
                        callback.onResult(new ApiResult<Void>(code, code == 0, message));
                    }
                });
            }
        });
    }

    /**
     * The two listeners are attached to the "other login" and "account login" views of the
     * library's login screen.
     */
    void startLogin(final Activity activity,
                    CloseClickListener otherLoginListener,
                    CloseClickListener accountLoginListener) {
        LoginNonPassword.login(activity, new OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(long code, String message, User user) {
                // Code 0 means the library returned a user, whose refresh token and uid are
                // exchanged for an OAuth result.
                if (code == 0) {
                    loginWithRefreshToken(activity, user.refreshToken(), user.uid());
                } else {
                    // Code 102 also disables quick login before the failure is reported as error
                    // 22 with the library's message; other non-zero codes only report the failure.
                    if (code == 102) {
                        LoginManager.getInstance().disableQuickLogin();
                    }
                    LoginManager.getInstance()
                            .processLoginResponse(
                                    new ApiResult<OauthModel>(22, false, message));
                }
            }
        }, new AccountNegotiation() {
            @Override
            public void onMultiAccount(final String title, final List<AccountCandidate> accounts) {
                // Shown when the library offers several accounts; choosing one calls that
                // candidate's onSelected and dismisses the dialog without firing this cancel
                // listener.
                Dialog chooser = new AccountChooserDialog(activity, title, accounts);
                chooser.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Only closing the chooser reaches this point, and it reports error 18
                        // with the user-cancelled string.
                        LoginManager.getInstance().processLoginResponse(
                                new ApiResult<OauthModel>(18,
                                        false, ResourceUtil.getStringRes("m4399_ope_login_failed_user_cancelled")));
                    }
                });
                chooser.show();
            }
        }, buildLoginUiModel(otherLoginListener, accountLoginListener));
    }

    /**
     * Adds three tappable views to the library's login layout: other login, account login, and the
     * privacy agreement.
     */
    private LoginUiModel buildLoginUiModel(CloseClickListener otherLoginListener,
                                           CloseClickListener accountLoginListener) {
        return new LoginUiModel()
                .extendView(
                        new LoginUiModel.ExtendViewHolder(
                                ResourceUtil.getIdRes("m4399_ope_id_tv_other_login"), otherLoginListener),
                        new LoginUiModel.ExtendViewHolder(
                                ResourceUtil.getIdRes("m4399_ope_id_tv_account_login"), accountLoginListener),
                        new LoginUiModel.ExtendViewHolder(
                                ResourceUtil.getIdRes("m4399_ope_id_tv_agreement"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The agreement opens in a full-screen, cancelable HTML dialog
                                // with the privacy-protocol text and the privacy title.
                                Dialog agreement = new HtmlDialog(v.getContext(),
                                        ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_login_privacy_protocol_4399")), 0,
                                        new AbsDialog.DialogBuilder()
                                                .setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                                                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_support_fragment_html"))
                                                .setWidth(-1)
                                                .setTitleRes(ResourceUtil.getStringRes("ct_account_title_privacy_activity"))
                                                .setCancelable(true));
                                agreement.show();
                            }
                        }));
    }

    /**
     * Both the first exchange and the captcha retry end in either handleLoginResult or
     * handleLoginFailure.
     */
    private void loginWithRefreshToken(final Activity activity, final String refreshToken, final String uid) {
        OperateContext.getInstance().loginByRefreshToken(refreshToken, uid, new ResultCallback<OauthModel>() {
            @Override
            public void onResult(ApiResult<OauthModel> result) {
                if (result.isSuccess()) {
                    handleLoginResult(activity, result, refreshToken, uid);
                } else {
                    handleLoginFailure(activity, result);
                }
            }
        });
    }

    /**
     * Results that need no verification go to LoginManager unchanged, including sync codes 102 and
     * 10219 and URL codes 607 and 608.
     */
    private void handleLoginResult(final Activity activity,
                                   ApiResult<OauthModel> result,
                                   final String refreshToken,
                                   final String uid) {
        OauthModel oauth = result.data();
        if (!oauth.needsVerify()) {
            LoginManager.getInstance().processLoginResponse(result);
            return;
        }

        // A failed or abandoned captcha disables quick login and is forwarded without an
        // ErrorReporter call, unlike a failed refresh-token request.
        new CaptchaVerifier()
                .verify(activity, oauth.verifyModel, uid, new ResultCallback<CaptchaResult>() {
                    @Override
                    public void onResult(ApiResult<CaptchaResult> vResult) {
                        if (vResult.isSuccess()) {
                            verifyAndRefreshLogin(activity, refreshToken, uid, vResult.data());
                        } else {
                            LoginManager.getInstance().disableQuickLogin();
                            LoginManager.getInstance().processLoginResponse(new ApiResult<OauthModel>(vResult));
                        }
                    }
                });
    }

    /**
     * The captcha, the refresh token and the device property for uid are sent, plus suid when
     * enabled. A successful reply goes back into handleLoginResult, so the server can ask for
     * verification again, and the loop ends only on a result without verification or on a failure.
     */
    private void verifyAndRefreshLogin(final Activity activity, final String refreshToken, final String uid, CaptchaResult vResult) {
        Map params = new KeyValueMap<>()
                .with("captcha", vResult.getCaptcha())
                .with("refresh_token", refreshToken)
                .with("device", OperateContext.getInstance().getDeviceProperty(uid));
        if (OperateContext.getInstance().getUserDetail().suidEnabled) {
            params.put("suid", OperateContext.getInstance().getSessionToken());
        }

        RequestBuilder.post()
                .setUrl("https://m.4399api.com/openapiv2/oauth-getinfobyrefresh.html")
                .addBodyParams(params)
                .executeAsync(OauthModel.class, new ResultCallback<OauthModel>() {
                    @Override
                    public void onResult(ApiResult<OauthModel> result) {
                        if (result.isSuccess()) {
                            handleLoginResult(activity, result, refreshToken, uid);
                        } else {
                            handleLoginFailure(activity, result);
                        }
                    }
                });
    }

    /**
     * Reports under "login.auth.refresh_token" with the activity attached, then forwards the same
     * failed result.
     */
    private void handleLoginFailure(final Activity activity, ApiResult<OauthModel> result) {
        new ErrorReporter()
                .setAction("login.auth.refresh_token")
                .setActivity(activity)
                .setStatusCode(result.code())
                .setErrorResponse(result.message())
                .send();
        LoginManager.getInstance().processLoginResponse(result);
    }

    /**
     * Finishes the activity that owns the clicked view when its context is an Activity; a null
     * view, a null context or a non-Activity context does nothing.
     */
    static class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == null || v.getContext() == null) {
                return;
            }

            if (v.getContext() instanceof Activity) {
                ((Activity) v.getContext()).finish();
            }
        }
    }
}
