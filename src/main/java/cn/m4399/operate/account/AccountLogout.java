/*
 * Logs a user account out in two ways. logout stops the session and, only for a logged-in account,
 * posts that account's device and state to the logout endpoint. logoutAccount works on the current
 * login result. It stops the session, posts the logout, clears the account facade and then tells
 * the global listener, passing shouldLogin along. Neither method waits for the server, so local
 * logout never depends on the request succeeding.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.support.network.HttpResponse2;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * A logout implementation of user account
 */
class AccountLogout {
    private static final String logoutUrl = "https://m.4399api.com/openapiv2/oauth-out.html";

    /**
     * Uses the state and uid of the given account rather than those of the current login result.
     */
    static void logout(UserAccount loggingOut) {
        if (loggingOut.isLoggedIn()) {
            AccountLogout.reportLogout(loggingOut);
        }

        // The session is stopped even when the account was not logged in.
        OperateContext.getInstance().getSession().stop();
    }

    private static void reportLogout(UserAccount loggingOut) {
        Map<String, String> params = new HashMap<>();
        params.put("device", OperateContext.getInstance().getDeviceProperty(loggingOut.uid));
        params.put("state", loggingOut.state);

        // Fire-and-forget: the callback discards the reply, so a failed request changes nothing
        // locally.
        RequestBuilder.post().setUrl(logoutUrl).addBodyParams(params).executeAsyncRaw(
                new ResultCallback<HttpResponse2>() {
                    @Override
                    public void onResult(ApiResult<HttpResponse2> response) {
                        // Ignore the response
                    }
                });
    }

    static void logoutAccount(boolean shouldLogin) {
        // When no one is logged in, no request is sent and nothing is cleared, but the listener is
        // still told.
        if (!OperateContext.getInstance().getLoginResult().isLoggedIn()) {
            OperateCenter.getInstance().getOnInitGloabListener().onUserAccountLogout(shouldLogin);
            return;
        }

        OperateContext.getInstance().getSession().stop();

        Map<String, String> params = new HashMap<>();
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        // The state is read here, before AccountFacade.logout runs below.
        params.put("state", OperateContext.getInstance().getLoginResult().state);

        RequestBuilder.post().setUrl(logoutUrl).addBodyParams(params).executeAsync(RedDotResponse.class,
                new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onResult(ApiResult<RedDotResponse> response) {
                        // Ignores the response.
                    }
                }
        );

        // Local state is cleared right after the request is queued, without waiting for the reply.
        AccountFacade.logout();
        OperateCenter.getInstance().getOnInitGloabListener().onUserAccountLogout(shouldLogin);
    }
}
