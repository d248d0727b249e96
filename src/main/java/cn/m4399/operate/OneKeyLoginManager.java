/*
 * A process-wide singleton that must be set up through init before the other calls do anything.
 * init posts the client id and device info to the config endpoint, keeps the returned
 * LoginAccount, and hands it to LoginManager2, whose callback sets inited and passes the code to
 * the caller. Every later call asks LoginManager2 for the current provider and answers with a
 * not-inited error when there is none. The working order is therefore init, then canSupport, then
 * login, then onCandidateSelected. account and loginListener stay here, for the auth page and for
 * later lookup.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.onekey.api.AccountCandidate;
import cn.m4399.operate.account.onekey.api.AccountNegotiation;
import cn.m4399.operate.account.onekey.api.Client;
import cn.m4399.operate.account.onekey.api.LoginUiModel;
import cn.m4399.operate.account.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.account.onekey.api.OnResultListener;
import cn.m4399.operate.account.onekey.api.Options;
import cn.m4399.operate.account.onekey.api.PreLoginStatus;
import cn.m4399.operate.support.network.RequestBuilder;

/**
 * One-key (carrier) login: loads the client's carrier keys from the server, picks the carrier's
 * login service and runs pre-login, the authorisation page and the account choice through it.
 */
public class OneKeyLoginManager {
    private static final String CONFIG_URL = "https://m.4399api.com/openapiv2/oauth-onekeyConfig.html";
    private static final OneKeyLoginManager instance = new OneKeyLoginManager();
    private final LoginManager2 loginManager = new LoginManager2();
    private LoginAccount account;
    private String clientId;
    private boolean inited;
    private OnLoginFinishedListener loginListener;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public static String getVersion() {
        return OperateContext.getVersionName();
    }

    /**
     * Sends the code and message with null data, and does nothing when listener is null.
     */
    public static void notifyLoginFinished(OnLoginFinishedListener listener, long code, String message) {
        if (listener != null) {
            listener.onLoginFinished(code, message, null);
        }
    }

    public void init(Options options, Client client, final OnResultListener listener) {
        // Stored before the request, so getClientId answers even while the config is loading or
        // after the request fails.
        clientId = client.id();
        RequestBuilder.post().setUrl(CONFIG_URL)
                .addBodyParam("client_id", clientId)
                .addBodyParam("device", OperateContext.getInstance().getDeviceInfo())
                .executeAsync(LoginAccount.class, new ResultCallback<LoginAccount>() {
                    @Override
                    public void onResult(ApiResult<LoginAccount> result) {
                        // A failed request passes on the server's code and message unchanged;
                        // account and inited keep their earlier values.
                        if (!result.isSuccess()) {
                            listener.onResult(result.code(), result.message());
                            return;
                        }
                        account = result.data();
                        loginManager.initLogin(account, new LoginManager2.LoginCallback() {
                            @Override
                            public void onLoginResult(long code, String msg, OnekeyLoginProvider loginImpl) {
                                // Only code 0 counts as initialised, so a later init that fails
                                // sets inited back to false.
                                inited = code == 0;
                                listener.onResult(code, msg);
                            }
                        });
                    }
                });
    }

    public boolean isInited() {
        return inited;
    }

    public void canSupport(OnResultListener listener) {
        OnekeyLoginProvider provider = getProvider();
        if (provider == null) {
            listener.onResult(ResultCodes.ERROR_NOT_INITED,
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_login_error_not_inited")));
            return;
        }
        provider.preLogin(listener);
    }

    public PreLoginStatus getPreLoginStatus() {
        OnekeyLoginProvider provider = getProvider();
        // Without a provider the answer is a new status holding ERROR_NOT_PRE_LOGIN and two empty
        // strings.
        return provider == null ? new PreLoginStatus(ResultCodes.ERROR_NOT_PRE_LOGIN, "", "") : provider.getPreLoginStatus();
    }

    public void login(Activity activity, OnLoginFinishedListener listener, AccountNegotiation negotiation, LoginUiModel uiModel) {
        // Stored before the provider check, so getLoginListener returns this listener even when
        // the call fails at once.
        loginListener = listener;
        OnekeyLoginProvider provider = getProvider();
        if (provider == null) {
            notifyLoginFinished(listener, ResultCodes.ERROR_NOT_INITED,
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_login_error_not_inited")));
            return;
        }
        // Passes on the account that init loaded, together with the caller's listener and UI
        // model.
        provider.openAuthPage(activity, account, uiModel, listener, negotiation);
    }

    public void onCandidateSelected(AccountCandidate candidate) {
        OnekeyLoginProvider provider = getProvider();
        // Ignored without a provider; otherwise the chosen candidate's username goes to the
        // provider to finish the login.
        if (provider != null) {
            provider.loginWithUsername(candidate.username());
        }
    }

    public String getClientId() {
        return clientId;
    }

    public OnLoginFinishedListener getLoginListener() {
        return loginListener;
    }

    public OnekeyLoginProvider getProvider() {
        return loginManager.getLoginImpl();
    }
}
