/*
 * Holds the current account and announces each change to its observers, after first copying uid,
 * username and state into the app's user info. Logins go through the account facade, or through
 * posts carrying device data with a password or a refresh token. load reads the account again for
 * the current state and stores it, keeping the chosen server. The waiting flag reflects the wait
 * argument while a load is in progress.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.Observable;

/**
 * The stored login result. Observers hear every change: the stored account, or an empty account on
 * logout.
 */
class LoginResultHolder extends Observable {
    private static final String OAUTH_URL = "https://m.4399api.com/openapiv2/oauth.html";
    private static final String REFRESH_URL = "https://m.4399api.com/openapiv2/oauth-getinfobyrefresh.html";

    UserAccount result;
    boolean waiting;

    void reset() {
        result = null;
        // User info is cleared before the observers run, so it already matches the empty account
        // they receive.
        AppContext.getUserInfo().update("", "", "");
        // setChanged is required because Observable notifies no one unless it has been marked
        // changed.
        setChanged();
        // Observers get a fresh empty account rather than null.
        notifyObservers(new UserAccount());
    }

    void store(UserAccount account) {
        result = account;
        AppContext.getUserInfo().update(account.uid, account.username, account.state);
        setChanged();
        notifyObservers(account);
    }

    void login(Activity activity, ResultCallback<UserAccount> callback) {
        AccountFacade.login(activity, AccountFacade.TYPE_LOGIN_DEFAULT, callback);
    }

    /**
     * Reads the current account again from the server and stores it; the game server the player
     * chose is kept.
     */
    void load(boolean wait, final ResultCallback<UserAccount> callback) {
        // Captured before the request, so the server chosen at that moment is copied onto the
        // reloaded account.
        final UserAccount current = OperateContext.getInstance().getLoginResult();
        waiting = wait;
        RequestBuilder.post().setUrl(OAUTH_URL)
                .addBodyParam("device", OperateContext.getInstance().getDeviceInfo())
                .addBodyParam("state", current.state)
                .addBodyParam("refresh", "1")
                .executeAsync(UserAccount.class, new ResultCallback<UserAccount>() {
                    @Override
                    public void onResult(ApiResult<UserAccount> loaded) {
                        // Cleared on success and failure alike, before the callback runs.
                        waiting = false;
                        if (loaded.isSuccess()) {
                            loaded.data().server = current.server;
                            store(loaded.data());
                        }
                        // The callback runs after storing, so observers have already heard about
                        // the new account by then.
                        callback.onResult(loaded);
                    }
                });
    }

    void loginByPassword(String username, String password, ResultCallback<OauthModel> callback) {
        RequestBuilder.post().setUrl(OAUTH_URL)
                .addBodyParam("device", OperateContext.getInstance().getDeviceInfo())
                .addBodyParam("username", username)
                .addBodyParam("password", password)
                .executeAsync(OauthModel.class, callback);
    }

    /**
     * Logs in again with the refresh token the game box or the one-key login handed over.
     */
    void loginByRefreshToken(String refreshToken, String uid, ResultCallback<OauthModel> callback) {
        OperateContext context = OperateContext.getInstance();
        RequestBuilder request = RequestBuilder.post().setUrl(REFRESH_URL)
                .addBodyParam("refresh_token", refreshToken)
                .addBodyParam("device", context.getDeviceProperty(uid));
        // The session token is sent only when the game configuration turns suid on.
        if (context.getUserDetail().suidEnabled) {
            request.addBodyParam("suid", context.getSessionToken());
        }
        request.executeAsync(OauthModel.class, callback);
    }
}
