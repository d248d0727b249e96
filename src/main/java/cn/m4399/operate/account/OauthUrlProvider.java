/*
 * Asks the OAuth endpoint for login data and finds a login page URL that responds. resolveLoginUrl
 * calls requestOauthModel without state. If the reply's code is 607 or 608, it takes the web or
 * SMS main and backup URLs and passes them to resolveValidUrl. resolveValidUrl checks the main URL
 * with a GET request and tries the backup only if the main fails. The callback ends with either a
 * working URL or error 23. Failures of the OAuth request and of each URL check are sent to
 * ErrorReporter under separate action keys.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ErrorReporter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * To launch login page
 */
class OauthUrlProvider {
    private static final String oauthUrl = "https://m.4399api.com/openapiv2/oauth.html";

    /**
     * Sends the given account's state, not the current login result's state, and no username
     * history or top_bar. The parsed result goes straight to the caller with no error reporting.
     */
    void requestOauth(UserAccount account, final ResultCallback<OauthModel> callback) {
        Map<String, String> params = new HashMap<>();
        OperateContext min = OperateContext.getInstance();
        params.put("device", min.getDeviceInfo());
        params.put("state", account.state);
        // The session token is sent as suid only when the user detail enables it.
        if (min.getUserDetail().suidEnabled) {
            params.put("suid", min.getSessionToken());
        }
        RequestBuilder.post().setUrl(oauthUrl).addBodyParams(params).executeAsync(OauthModel.class, callback);
    }

    void resolveLoginUrl(final boolean web, final ResultCallback<String> callback) {
        this.requestOauthModel(false, new ResultCallback<OauthModel>() {
            @Override
            public void onResult(ApiResult<OauthModel> parsedEntity) {
                // Every other code, including a failed request, ends as error 23 with the
                // URL-error string resource.
                if (parsedEntity.code() != 607 && parsedEntity.code() != 608) {
                    callback.onResult(
                            new ApiResult<String>(
                                    23,
                                    false,
                                    ResourceUtil.getStringRes("m4399_ope_account_url_error")));
                    return;
                }

                OauthModel oauthModel = parsedEntity.data();
                // web chooses the login_url pair, and false chooses the login_url_phone pair.
                resolveValidUrl(web ? oauthModel.webMainUrl : oauthModel.smsMainUrl,
                        web ? oauthModel.webBackupUrl : oauthModel.smsBackupUrl, callback);
            }
        });
    }

    void resolveValidUrl(
            final String main,
            final String backup,
            final ResultCallback<String> callback

    ) {
        // For example, if the main check fails and the backup passes, one report is sent under
        // "login.web.validate_main" and the callback receives the backup URL.
        validateUrl("login.web.validate_main", main, new ResultCallback<Void>() {

            @Override
            public void onResult(ApiResult<Void> response) {
                if (response.isSuccess()) {
                    callback.onResult(new ApiResult<>(ApiResult.SUCCESS, main));
                    return;
                }

                // The backup is checked only after the main fails, so the two GET requests never
                // run at the same time.
                validateUrl("login.web.validate_backup", backup, new ResultCallback<Void>() {
                    @Override
                    public void onResult(ApiResult<Void> response2) {
                        if (response2.isSuccess()) {
                            callback.onResult(new ApiResult<>(ApiResult.SUCCESS, backup));
                        } else {
                            callback.onResult(
                                    new ApiResult<String>(
                                            23,
                                            false,
                                            ResourceUtil.getStringRes("m4399_ope_account_url_error")));
                        }

                    }
                });
            }
        });

    }

    /**
     * withState adds the current login result's state. The stored username history and top_bar "1"
     * are always sent.
     */
    void requestOauthModel(boolean withState, final ResultCallback<OauthModel> callback) {
        final Map<String, String> params = new HashMap<>();
        final OperateContext min = OperateContext.getInstance();
        params.put("device", min.getDeviceInfo());
        params.put("usernames", HistoryAccounts.loadAccountHistory());

        if (withState) {
            params.put("state", min.getLoginResult().state);
        }
        params.put("top_bar", "1");
        if (min.getUserDetail().suidEnabled) {
            params.put("suid", min.getSessionToken());
        }

        // params is final so the failure report below can include the exact body that was sent.
        RequestBuilder.post().setUrl(oauthUrl).addBodyParams(params).executeAsync(
                OauthModel.class, new ResultCallback<OauthModel>() {
                    @Override
                    public void onResult(ApiResult<OauthModel> response) {
                        // Cancelled requests are not reported, but the callback receives every
                        // response, failed ones too.
                        if (!response.isSuccess() && !response.isCancelled()) {
                            new ErrorReporter()
                                    .setAction("login.web.request_url")
                                    .setStatusCode(response.code())
                                    .setErrorResponse(response.message())
                                    .setParams(params)
                                    .send();
                        }
                        callback.onResult(response);
                    }
                });
    }

    /**
     * A URL counts as valid only when its GET response parses as a successful RedDotResponse. A
     * failure is reported under url_key together with the URL itself.
     */
    void validateUrl(final String url_key, final String url, final ResultCallback<Void> callback) {
        RequestBuilder.get().setUrl(url).executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
            @Override
            public void onResult(ApiResult<RedDotResponse> parsedEntity) {
                if (parsedEntity.isSuccess()) {
                    callback.onResult(ApiResult.SUCCESS);
                    return;
                }
                new ErrorReporter()
                        .setAction(url_key)
                        .setUrl(url)
                        .setStatusCode(parsedEntity.code())
                        .setErrorResponse(parsedEntity.message())
                        .send();
                callback.onResult(ApiResult.FAILURE);
            }
        });
    }
}
