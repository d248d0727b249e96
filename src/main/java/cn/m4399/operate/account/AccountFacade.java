/*
 * Static entry points for account operations. Most calls forward to the LoginManager singleton,
 * which holds the state of the login in flight. Logout, current user and server writes go through
 * OperateContext's stored login result. Phone binding uses a fresh BindPhoneManager on each call.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.User;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.account.bindphone.BindPhoneManager;

/**
 * {@link OperateCenter} 中有关 Account 登录/注销等操作的实现
 */
public class AccountFacade {

    /**
     * Request types that LoginManager records and checks in onLoginSuccess. BIND, RELOGIN,
     * REGISTER and REFRESH make a successful login log out the previously stored account. OAUTH
     * shares the value 23 with REFRESH, so onLoginSuccess treats both the same way.
     */
    public static final int TYPE_LOGIN_DEFAULT = 1;
    public static final int TYPE_LOGIN_SWITCH = 10;
    public static final int TYPE_LOGIN_BIND = 20;
    public static final int TYPE_LOGIN_RELOGIN = 22;
    public static final int TYPE_LOGIN_REGISTER = 21;
    public static final int TYPE_LOGIN_OAUTH = 23;
    public static final int TYPE_LOGIN_REFRESH = 23;

    /**
     * 登出当前账号
     */
    public static void logout() {
        OperateContext.getInstance().resetAccount();
    }

    /**
     * @param uiContext Activity context
     * @param loginCallback Login result callback
     */
    public static void loginWithDefault(Activity uiContext, int type,
                                        ResultCallback<UserAccount> loginCallback) {
        // Routes through LoginManager.login. That picks the game box switch when it applies,
        // otherwise the quick login dialog or the web switch page. No loading dialog is shown on
        // this path.
        final LoginManager loginManager = LoginManager.getInstance();
        loginManager.login(uiContext, type, loginCallback);
    }


    /**
     * @param context Activity context
     * @param callback Login result callback
     */
    public static void login(Activity context, int type, ResultCallback<UserAccount> callback) {
        // Requests an OAuth model first while a loading dialog is shown. LoginResultCallback then
        // chooses the next step from the server's answer.
        LoginManager.getInstance().loginWithProgress(context, type, callback);
    }

    /**
     * @return The current login user
     */
    public static User getCurrentUser() {
        // Converts whatever login result OperateContext holds now. Before any login it reflects
        // that stored default.
        return OperateContext.getInstance().getLoginResult().toUser();
    }

    /**
     * 使用特定的帐户信息登录
     *
     * @param user The user to be signed in
     */
    public static void loginWithUser(Activity context, UserAccount user, int type,
                                     ResultCallback<UserAccount> callback) {
        final LoginManager loginManager = LoginManager.getInstance();
        // An account that is not logged in is rejected at once with BAD_PARAM. Otherwise its OAuth
        // info is requested and the answer goes to processLoginResponse.
        loginManager.loginWithAccount(context, user, type, callback);
    }

    /**
     * 设置是否开启快速登录功能
     *
     * @param use 快速登录开关
     */
    public static void setQuickLoginEnabled(boolean use) {
        // Only passes the flag to AccountLogout.logoutAccount. The quick login key that
        // LoginManager reads from StorageHelper is not written here.
        AccountLogout.logoutAccount(use);
    }

    public static void bindPhone(final Activity context, final OperateCenter.OnPhoneBindResultListener listener) {
        new BindPhoneManager().showDialog(context, listener);
    }

    public static void checkPhoneBindState(final OperateCenter.OnCheckPhoneBindStateListener listener) {
        new BindPhoneManager().checkPhoneBindState(listener);
    }

    public static void setServer(String server) {
        // Writes onto the login result stored at this moment, so call it after a login has
        // completed for it to apply to that account.
        OperateContext.getInstance().getLoginResult().setServer(server);
    }
}
