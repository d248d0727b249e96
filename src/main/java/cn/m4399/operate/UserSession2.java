/*
 * Posts form requests to a token-exchange URL and routes the parsed UserSession result to login
 * listeners. In both methods, a success with code 100 builds a User from the session and reports
 * onLoginFinished with 0L. The negotiation variant passes any other success code to onMultiAccount
 * with the desensitized phone and candidates. exchangeToken reports other success codes the same
 * way as failures, through OneKeyLoginManager.notifyLoginFinished.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.onekey.api.AccountNegotiation;
import cn.m4399.operate.account.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.recharge.thirdparty.http.FormRequest;

import java.util.Map;

/**
 * Wrapper the interface of account api.
 */
public class UserSession2 {

    public static void exchangeTokenWithNegotiation(String url, Map<String, String> params, final
            OnLoginFinishedListener onLoginFinished, final AccountNegotiation negotiation) {
        new FormRequest<>(url, params, UserSession.class,
                new ResultCallback<UserSession>() {
                    @Override
                    public void onComplete(ApiResult<UserSession> result) {
                        // The whole result is logged at debug level, and only the success flag at
                        // error level.
                        Logger.debug("****** 4.0 Login-Exchange token: %s", result);
                        Logger.error("====== 4.0 Login-Exchange token: %s", result.isSuccess());
                        if (result.isSuccess()) {
                            UserSession userSession = result.getData();
                            if (result.getCode() == 100) {
                                onLoginFinished
                                        .onLoginFinished(0L,
                                                result.getMessage(),
                                                cn.m4399.operate.account.onekey.api.User.fromUserInfo(userSession));
                            } else {
                                // getData is used without a null check here, and the listener is
                                // not called on this path.
                                negotiation.onMultiAccount(userSession.desensitizedPhone,
                                        userSession.candidates);
                            }
                        } else {
                            // A failed request passes the server code and message on to the
                            // listener.
                            OneKeyLoginManager
                                    .notifyLoginFinished(onLoginFinished, result.getCode(),
                                            result.getMessage());
                        }
                    }
                })
                .enqueue();
    }

    public static void exchangeToken(String url, Map<String, String> params, final
    OnLoginFinishedListener onLoginFinished) {
        new FormRequest<>(url, params, UserSession.class,
                new ResultCallback<UserSession>() {
                    @Override
                    public void onComplete(ApiResult<UserSession> result) {
                        Logger.debug("****** 5.0 Login-Exchange token: %s", result);
                        Logger.error("====== 5.0 Login-Exchange token: %s", result.isSuccess());
                        if (result.isSuccess()) {
                            UserSession userSession = result.getData();
                            if (result.getCode() == 100) {
                                onLoginFinished
                                        .onLoginFinished(0L,
                                                result.getMessage(),
                                                cn.m4399.operate.account.onekey.api.User.fromUserInfo(userSession));
                            } else {
                                // A success whose code is not 100 is reported as a failed login.
                                OneKeyLoginManager
                                        .notifyLoginFinished(onLoginFinished, result.getCode(),
                                                result.getMessage());
                            }
                        } else {
                            OneKeyLoginManager
                                    .notifyLoginFinished(onLoginFinished, result.getCode(),
                                            result.getMessage());
                        }
                    }
                })
                .enqueue();
    }
}
