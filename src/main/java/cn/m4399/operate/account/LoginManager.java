/*
 * Runs every login request through one shared instance. Request entry points record the activity,
 * request type and caller callback. They then branch to the game box, the quick login dialog or a
 * web login page; those in turn call back into processLoginResponse. A good response is optionally
 * synced and activated, stored in OperateContext and in the history, and then reported.
 * notifyCallback maps the result code and fires the caller's callback once.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.StorageHelper;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.account.notice.NoticeManager;
import cn.m4399.operate.component.BannerWindow;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.ProgressDialog;

import java.lang.ref.WeakReference;

/**
 * Dispatches login requests to the game box, the quick login dialog or the web login view.
 */
public class LoginManager {
    /**
     * Storage key for the quick login switch. When it has never been written, the switch reads as
     * enabled.
     */
    private static final String KEY_USE_QUICK_LOGIN = "key_use_quick_login";
    private static final LoginManager INSTANCE = new LoginManager();

    /**
     * Per-request state shared by the whole flow. A new request overwrites it, so a callback still
     * pending from an earlier request is dropped without being called.
     */
    private WeakReference<Activity> activityRef;
    private ResultCallback<UserAccount> loginCallback;
    private int requestType;
    /**
     * Login result that was stored before the current success. onLoginSuccess logs it out for some
     * request types.
     */
    private UserAccount previousAccount;

    static LoginManager getInstance() {
        return INSTANCE;
    }

    public void login(final Activity activity, int type, ResultCallback<UserAccount> callback) {
        activityRef = new WeakReference<Activity>(activity);
        requestType = type;
        loginCallback = callback;

        // 1. 游盒内切帐号：跳转游盒
        // 2. 不进游盒。1) 快登开，进快速登录，2) 快登关或快登失败，进WebView
        if (shouldSwitchUser()) {
            startGameBoxLogin(activity, "com.m4399.gamecenter.action.SWITCH_USER");
            return;
        }
        if (isQuickLoginEnabled()) {
            final QuickLoginHelper quickLoginHelper = new QuickLoginHelper();
            quickLoginHelper.checkQuickLoginSwitch(
                    new QuickLoginCheckCallback(this, quickLoginHelper, activity));
        } else {
            startSwitchUser(true, activity);
        }
    }


    /**
     * Progress dialog is handed to LoginResultCallback, and every branch there dismisses it itself
     * or passes that duty on.
     */
    void loginWithProgress(final Activity activity,
                           int type, ResultCallback<UserAccount> callback) {
        activityRef = new WeakReference<Activity>(activity);
        requestType = type;
        loginCallback = callback;

        final ProgressDialog progress = new ProgressDialog(activity, ResourceUtil.getStringRes("m4399_ope_loading"));
        progress.show();
        final OauthUrlProvider provider = new OauthUrlProvider();
        provider.requestOauthModel(true,
                new LoginResultCallback(this, progress, activity, provider));
    }

    /**
     * True only when the game box is installed and the user detail allows game box authorization.
     */
    final boolean shouldSwitchUser() {
        return ActivityStateHelper.isGameBoxInstalled()
                && OperateContext.getInstance().getUserDetail().gameboxAuthLogin;
    }

    boolean isQuickLoginEnabled() {
        return StorageHelper.getBoolean(KEY_USE_QUICK_LOGIN, true);
    }

    /**
     * Called after a completed web login, so later login calls skip quick login and go straight to
     * the web page.
     */
    void disableQuickLogin() {
        StorageHelper.putBoolean(KEY_USE_QUICK_LOGIN, false);
    }

    public void loginWithAccount(Activity context, UserAccount account,
                                 int type, ResultCallback<UserAccount> callback) {
        // activityRef is updated even when the account is then rejected.
        activityRef = new WeakReference<Activity>(context);
        // Validate the user's basic info
        if (!account.isLoggedIn()) {
            // Reported directly to the given callback, bypassing notifyCallback's status mapping.
            // loginCallback and requestType keep their earlier values.
            callback.onResult(new ApiResult<UserAccount>(ApiResult.BAD_PARAM, account));
            return;
        }

        requestType = type;
        loginCallback = callback;
        new OauthUrlProvider().requestOauth(account, new ResultCallback<OauthModel>() {
            @Override
            public void onResult(ApiResult<OauthModel> result) {
                processLoginResponse(result);
            }
        });
    }

    /**
     * Common sink for every login path. It stops and reports when there is no model, the user is
     * not logged in, or the activity has been collected.
     */
    void processLoginResponse(ApiResult<OauthModel> result) {
        final OauthModel oauthModel = result.data();

        if (oauthModel == null ||
                !oauthModel.user.isLoggedIn() ||
                activityRef == null || activityRef.get() == null) {
            // A missing model is reported with an empty UserAccount so callers still get non-null
            // data.
            notifyCallback(new ApiResult<UserAccount>(result,
                    oauthModel == null ? new UserAccount() : oauthModel.user));
            if (oauthModel != null) {
                // Even on this failure path, a present model's user replaces the stored login
                // result.
                OperateContext.getInstance().setLoginResult(oauthModel.user);
            }
            return;
        }

        verifyAndActivate(activityRef.get(), oauthModel);
    }

    private void verifyAndActivate(final Activity activity, final OauthModel oauthModel) {
        // When the model asks for a sync UI, the dialog's result decides success. Otherwise the
        // model's user is treated as a success right away.
        if (oauthModel.needsSyncUi()) {
            new SyncGameUserHelper().showSyncDialog(activity, oauthModel,
                    new ResultCallback<UserAccount>() {
                        @Override
                        public void onResult(ApiResult<UserAccount> result) {
                            handleLoginResult(activity, result);
                        }
                    });
        } else {
            handleLoginResult(activity,
                    new ApiResult<UserAccount>(ApiResult.SUCCESS, oauthModel.user));
        }
    }

    private void handleLoginResult(Activity activity, ApiResult<UserAccount> result) {
        if (!result.isSuccess()) {
            notifyCallback(result);
            return;
        }

        final UserAccount user = result.data();
        // Captured before setLoginResult overwrites it, so onLoginSuccess can log out the account
        // that was active before this login.
        previousAccount = OperateContext.getInstance().getLoginResult();
        OperateContext.getInstance().setLoginResult(user);
        HistoryAccounts.saveAccountHistory(user.username);
        if (user.activated) {
            onLoginSuccess(result);
            return;
        }

        // A non-activated user must pass activation before success is reported. An activation
        // failure is reported as is, but the new user stays stored.
        new Activation().activate(activity, user, new ResultCallback<UserAccount>() {
            @Override
            public void onResult(ApiResult<UserAccount> result) {
                if (!result.isSuccess()) {
                    notifyCallback(result);
                    return;
                }
                onLoginSuccess(result);
            }
        });
    }

    private void onLoginSuccess(ApiResult<UserAccount> success) {
        if (requestType == AccountFacade.TYPE_LOGIN_BIND
                || requestType == AccountFacade.TYPE_LOGIN_REFRESH
                || requestType == AccountFacade.TYPE_LOGIN_RELOGIN
                || requestType == AccountFacade.TYPE_LOGIN_REGISTER
                || requestType == AccountFacade.TYPE_LOGIN_REFRESH) {
            AccountLogout.logout(previousAccount);
        }

        // The caller hears the result before the greeting banner is scheduled and notices are
        // re-enabled.
        notifyCallback(success);
        showGreeting(success.data());

        NoticeManager.getInstance().setNoticeEnabled(true);
    }

    /**
     * Maps codes before reporting. 0, 200 and 100 become 16. 22, 18, 20, 23, 607 and 608 pass
     * through unchanged. Anything else becomes 25. For example, 500 is reported as 25, and 18 from
     * a user cancel stays 18.
     */
    void notifyCallback(ApiResult<UserAccount> result) {
        if (loginCallback != null) {
            // Map the result code to the status reported to the caller
            int status = result.code();
            if (status == 0
                    || status == 200
                    || status == 100) {
                status = 16;
            } else if (status != 22
                    && status != 18
                    && status != 20
                    && status != 23
                    && status != 607
                    && status != 608) {
                status = 25;
            }

            // Codes 607 and 608 are always reported as failures, whatever success flag the
            // incoming result carries.
            loginCallback.onResult(new ApiResult<UserAccount>(status,
                    status != 607
                    && status != 608
                    && result.isSuccess(), result.message(), result.data()));
            // Cleared so each request reports at most once. Later calls only log the warning.
            loginCallback = null;
        } else {
            Logger.error("WARNING: Login callback is NULL!");
        }
    }

    /**
     * Opens the game box fragment, which receives the action string under KEY_ACTION_OAUTH.
     */
    static void startGameBoxLogin(Activity activity, String actionOauth) {
        AbsActivity.builder(activity, OperateActivity.class)
                .setEntryFragment(GameBoxFragment.class)
                .putString(OauthLoginHandler.KEY_ACTION_OAUTH, actionOauth).start();
    }

    /**
     * allowBind is passed to the URL resolver. The quick login dialog's listeners choose true or
     * false; the other paths pass true.
     */
    void startSwitchUser(boolean allowBind, final Activity activity) {
        final OauthUrlProvider provider = new OauthUrlProvider();
        provider.resolveLoginUrl(allowBind, new ResultCallback<String>() {
            @Override
            public void onResult(ApiResult<String> result) {
                if (result.isSuccess()) {
                    startLoginWeb(activity, ResourceUtil.getStringRes("m4399_ope_account_switch"),
                            result.data(), "com.m4399.gamecenter.action.SWITCH_USER");
                } else {
                    notifyCallback(new ApiResult<UserAccount>(result));
                }
            }
        });
    }

    void startOauthLogin(final Activity activity,
                         String webMainUrl, String webBackupUrl, OauthUrlProvider provider) {
        // Resolves one usable URL from the main and backup pair. When neither resolves, the
        // failure goes to the caller through notifyCallback.
        provider.resolveValidUrl(webMainUrl, webBackupUrl, new ResultCallback<String>() {
            @Override
            public void onResult(ApiResult<String> result) {
                if (result.isSuccess()) {
                    startLoginWeb(activity, ResourceUtil.getStringRes("m4399_ope_account_login"),
                            result.data(), "com.m4399.gamecenter.action.OAUTH");
                } else {
                    notifyCallback(new ApiResult<UserAccount>(result));
                }
            }
        });
    }

    /**
     * The title resource, entry URL and OAuth action travel as extras to LoginWebFragment, which
     * reads the action back in isStateValid.
     */
    private void startLoginWeb(Activity activity, int titleRes, String url, String action) {
        final Bundle args = new Bundle();
        args.putInt("AbsFragment.KEY_FRAGMENT_TITLE", titleRes);
        args.putString("HtmlFragment.KEY_ENTRY_URL", url);
        args.putString(OauthLoginHandler.KEY_ACTION_OAUTH, action);
        AbsActivity.builder(activity, OperateActivity.class)
                .setEntryFragment(LoginWebFragment.class)
                .setExtras(args).start();
    }

    /**
     * Greeting banner with the user's nickname. It is shown one second after login and dismissed
     * three seconds later.
     */
    private void showGreeting(UserAccount user) {

        final TextView greeting = (TextView) AppContext
                .inflateLayout(ResourceUtil.getLayoutRes("m4399_ope_banner_login_greeting"));
        greeting.setText(user.nick);
        greeting.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                greeting.getViewTreeObserver().removeOnPreDrawListener(this);
                // Long nicknames that wrap to more than one line are left-aligned. The listener
                // removes itself so this check runs once.
                if (greeting.getLineCount() > 1) {
                    greeting.setGravity(Gravity.LEFT);
                }
                // Returning false cancels this draw pass, so the new gravity takes effect on the
                // next frame.
                return false;
            }
        });
        final BannerWindow toast = BannerWindow.create().setView(greeting)
                .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setWindowAnimations(android.R.style.Animation_Toast)
                .setWidth(activityRef.get().getResources().getDimensionPixelOffset(
                        ResourceUtil.getDimenRes("m4399_ope_login_banner_width")));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show(false).scheduleDismiss(3000L);
            }
        }, 1000);
    }
}
