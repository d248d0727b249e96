/*
 * Static entry points that check each call before handing it to the account, upgrade, quit-dialog,
 * routing and name-auth helpers. Most methods chain checks with && so evaluation stops at the
 * first failure, and only that failure is logged. A rejected call then either returns or reports
 * failure through the caller's listener. Login, upgrade, quit and forum calls also require
 * Initializer.inited, so init must succeed before they are accepted. The navigation and
 * phone-binding methods skip that check and read account data from the shared OperateContext
 * singleton.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.aga.auth.NameAuthController;
import cn.m4399.operate.upgrade.UpgradeManager;
import cn.m4399.operate.upgrade.UpgradeModel;

public class OperateActions {

    /**
     * Starts the Initializer only when the activity is alive, the config and its game key are
     * present and a listener is given; on rejection only the log runs, so the listener is not
     * called here.
     */
    public static void init(Activity activity, OperateCenterConfig config, final OperateCenter.OnInitGloabListener listener) {
        boolean accept = checkActivity(activity)
                && checkParam(config, "OpeConfig config")
                && checkParam(config.getGameKey(), "String OpeConfig.mGameKey")
                && checkParam(listener, "OperateCenter.OnInitGlobalListener listener");
        if (accept) new Initializer().init(activity, config);
    }

    private static OperateContext context() {
        return OperateContext.getInstance();
    }

    /**
     * Shared liveness guard used by most entry points; a null or finishing activity is logged and
     * rejected.
     */
    private static boolean checkActivity(Activity activity) {
        boolean alive = ActivityStateHelper.isAlive(activity);
        if (!alive) Log.e(OperateContext.MODULE_NAME, "Activity cannot be null or isFinishing");

        return alive;
    }

    /**
     * 登录
     *
     * @param activity the visible Activity
     * @param listener the callback
     */
    public static void login(Activity activity, final OperateCenter.OnLoginFinishedListener listener) {
        // A rejection still reports failure, with code 21 and an empty User, so the callback gets
        // a non-null user object.
        boolean accept = checkActivity(activity)
                && checkParam(listener, "OperateCenter.OnLoginFinishedListener")
                && checkInited();
        if (!accept) {
            listener.onLoginFinished(false, 21, new User());
            return;
        }
        // The activity is attached to the shared context before the account flow begins.
        context().attachContext(activity);
        AccountFacade.login(activity, 10, new ResultCallback<UserAccount>() {
            @Override
            public void onResult(ApiResult<UserAccount> result) {
                // A result without data still yields an empty User, keeping the listener's user
                // argument non-null whatever the outcome.
                User ui = null == result.data() ? new User() : result.data().toUser();
                listener.onLoginFinished(result.isSuccess(), result.code(), ui);
            }
        });
    }


    /**
     * No init check here; liveness and whether the router action resolves in the external game box
     * package decide between a download prompt and launching that package.
     */
    public static void openGameBox(Activity activity) {
        if (!ActivityStateHelper.isAlive(activity)) {
            Log.e(OperateContext.MODULE_NAME, "Activity cannot be null or isFinishing");
        } else if (!ActivityStateHelper.canResolve("com.m4399.gamecenter.action.ROUTER", "com.m4399.gamecenter")) {
            ToastUtils2.openGameDownload(activity, ResourceUtil.getStringRes("m4399_ope_pop_quit_without_gamebox_msg"));
        } else {
            AppInfo.launchApp(activity, "com.m4399.gamecenter");
        }
    }

    /**
     * This overload catches null only; a String argument binds to the overload below at compile
     * time, so the game key in init is also rejected when empty.
     */
    private static boolean checkParam(Object param, String name) {
        boolean notEmpty = null != param;
        if (!notEmpty) Log.e(OperateContext.MODULE_NAME, name + " cannot be null");

        return notEmpty;
    }

    /**
     * Null and empty strings both fail through TextUtils.isEmpty.
     */
    private static boolean checkParam(String param, String name) {
        boolean notEmpty = !TextUtils.isEmpty(param);
        if (!notEmpty) Log.e(OperateContext.MODULE_NAME, name + " cannot be empty");

        return notEmpty;
    }

    /**
     * 查询游戏更新信息
     *
     * @param progress 自定义的进度对话框
     */
    public static void checkUpgrade(Activity activity, UpgradeProgress<UpgradeInfo> progress) {
        boolean accept = checkActivity(activity)
                && checkParam(progress, "UpgradeProgress<UpgradeInfo> progress")
                && checkInited();
        if (!accept) return;

        // When the account detail marks upgrades as customized, the progress callback gets code
        // 199 at once, with the same localized message passed directly and inside a fresh
        // UpgradeModel, and UpgradeManager is not contacted.
        if (context().getUserDetail().upgradeCustomized) {
            String message = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_upd_check_error_customized_disabled"));
            progress.onFinished(
                    199,
                    message,
                    new UpgradeModel().setCode(199)
                            .setMessage(message)
            );
        } else {
            UpgradeManager.fetchUpgradeInfo(progress);
        }
    }

    /**
     * Reads the static flag set by Initializer; a false value is logged with the module name as
     * both tag and message prefix.
     */
    private static boolean checkInited() {
        boolean inited = Initializer.inited;
        if (!inited) {
            String tag = OperateContext.MODULE_NAME;
            Log.e(tag, tag + " not inited");
        }

        return inited;
    }

    /**
     * 下载游戏
     *
     * @param gui      the UpgradeInfo which contains the upgrading details
     * @param progress the progress of downloading
     */
    public static void startUpgrade(UpgradeInfo gui, UpgradeProgress<Void> progress) {
        // Liveness is checked on the activity held by the shared context, since no activity is
        // passed in.
        boolean accept = checkActivity(context().getActivity())
                && checkParam(gui, "GameUpgradeInfo gui")
                && checkParam(progress, "AlProgress<Void> progress")
                && checkInited();
        if (!accept) return;

        // The cast requires gui to be an UpgradeModel at runtime, such as one delivered by
        // checkUpgrade; any other UpgradeInfo implementation throws ClassCastException.
        UpgradeManager.downloadUpgrade((UpgradeModel) gui, progress);
    }

    /**
     * 安装游戏
     *
     * @param gui      the UpgradeInfo which contains the upgrading details
     * @param progress the progress of installing
     */
    public static void startUpgradeDownload(UpgradeInfo gui, UpgradeProgress<Void> progress) {
        // Same checks as startUpgrade, but this entry point hands the model to installUpgrade
        // rather than downloadUpgrade, with the same cast requirement.
        boolean accept = checkActivity(context().getActivity())
                && checkParam(gui, "GameUpgradeInfo gui")
                && checkParam(progress, "UpgradeProgress<Void> progress")
                && checkInited();
        if (!accept) return;

        UpgradeManager.installUpgrade((UpgradeModel) gui, progress);
    }

    /**
     * 登录（方式 20）
     *
     * @param activity the visible Activity
     * @param listener the callback
     */
    public static void loginWithOneKey(Activity activity, final OperateCenter.OnLoginFinishedListener listener) {
        boolean accept = checkActivity(activity)
                && checkParam(listener, "OperateCenter.OnLoginFinishedListener")
                && checkInited();
        // A rejection mirrors login: failure, code 21 and an empty User.
        if (!accept) {
            listener.onLoginFinished(false, 21, new User());
            return;
        }

        // Passes mode 20 to loginWithDefault; the result is turned into a User the same way as in
        // login.
        AccountFacade.loginWithDefault(activity, 20, new ResultCallback<UserAccount>() {
            @Override
            public void onResult(ApiResult<UserAccount> result) {
                User user = null == result.data() ? new User() : result.data().toUser();
                listener.onLoginFinished(result.isSuccess(), result.code(), user);
            }
        });
    }


    /**
     * 退出游戏
     *
     * @param activity Activity生命周期内的Activity对象
     */
    public static void quitGame(final Activity activity, final OperateCenter.OnQuitGameListener listener) {
        boolean accept = checkActivity(activity)
                && checkParam(listener, " OperateCenter.OnQuitGameListener")
                && checkInited();
        // The quit dialog is shown only after all three checks pass; otherwise the listener is not
        // called.
        if (accept) new QuitDialogHelper().showQuitDialog(activity, listener);
    }

    /**
     * 游戏详情（论坛）
     */
    public static void openForum(Activity activity) {
        boolean accept = checkActivity(activity) && checkInited();
        if (!accept) return;

        // Checks run in order: a missing forum id shows a toast, a missing game box shows the
        // download prompt, and only then is the forum opened.
        if (!context().getAccountInfo().forumsIdValid) {
            Toast.makeText(activity, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_gmae_have_no_forumn")),
                    Toast.LENGTH_SHORT).show();
        } else if (!ActivityStateHelper.isGameBoxInstalled()) {
            ToastUtils2.openGameDownload(activity, ResourceUtil.getStringRes("m4399_ope_pop_quit_without_gamebox_msg"));
        } else {
            RouterHelper.openForum(activity);
        }
    }

    /**
     * 跳转游戏中心
     */
    public static void openGameDetail(final Activity activity, int requestCode) {
        // Performs no liveness or init check; with the router action available, forumsId is parsed
        // with 0 as fallback and passed as the page id together with the request code.
        if (!context().getAccountInfo().forumsIdValid) {
            Toast.makeText(activity, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_gmae_have_no_forumn")),
                    Toast.LENGTH_SHORT).show();
        } else if (ActivityStateHelper.canResolve("com.m4399.gamecenter.action.ROUTER", "com.m4399.gamecenter")) {
            int fragId = SettingsStore.parseIntOr(context().getAccountInfo().forumsId, 0);
            RouterHelper.openPageForResult(activity, requestCode, fragId, "extra_main_api");
        } else if (ActivityStateHelper.canResolve("com.m4399.gamecenter.action.FORUMS_DETAILS", "com.m4399.gamecenter")) {
            // 无路由入口时直接跳转到论坛
            RouterHelper.openForum(activity);
        } else {
            ToastUtils2.openGameDownload(activity, ResourceUtil.getStringRes("m4399_ope_pop_quit_without_gamebox_msg"));
        }
    }

    /**
     * 跳转到游戏中心
     */
    public static void openGameList(Activity activity) {
        // A boxId of zero or less only shows a toast; otherwise router tab 3 opens if the router
        // action resolves, else the download prompt appears.
        if (context().getAccountInfo().boxId <= 0) {
            Toast.makeText(activity, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_empty_no_inited")),
                    Toast.LENGTH_SHORT).show();
        } else if (ActivityStateHelper.canResolve("com.m4399.gamecenter.action.ROUTER", "com.m4399.gamecenter")) {
            RouterHelper.openRouterTab(activity, 3);
        } else {
            ToastUtils2.openGameDownload(activity, ResourceUtil.getStringRes("m4399_ope_pop_quit_without_gamebox_msg"));
        }
    }

    /**
     * 实名认证
     *
     * @param activity the visible Activity
     * @param listener listener the listener about auth result
     */
    public static void authenticateName(Activity activity, OperateCenter.NameAuthSuccessListener listener) {
        // A dead activity is reported through onCancel rather than through a failure code.
        if (!checkActivity(activity)) {
            listener.onCancel();
            return;
        }

        new NameAuthController().startNameAuth(activity, listener);
    }

    public static void bindPhone(final Activity activity, final OperateCenter.OnPhoneBindResultListener listener) {
        // The login result is read first, and each early exit reports a fixed code with a
        // localized message: -4 for a dead activity, 0 when not logged in, and the phoneBindState
        // itself for states 1, 3 and 4. Any other state, for example 2, continues into the binding
        // flow in AccountFacade.
        UserAccount account = context().getLoginResult();
        if (!ActivityStateHelper.isAlive(activity)) {
            Log.e(OperateContext.MODULE_NAME, "Activity cannot be null or isFinishing");
            listener.onPhoneBindResult(-4,
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_process_killed")));
        } else if (!account.isLoggedIn()) {
            listener.onPhoneBindResult(0, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_no_login")));
        } else if (account.phoneBindState == 1) {
            listener.onPhoneBindResult(1, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_has_bound")));
        } else if (account.phoneBindState == 3) {
            listener.onPhoneBindResult(3, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_no_set_bound")));
        } else if (account.phoneBindState == 4) {
            listener.onPhoneBindResult(4, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_no_set_unbound")));
        } else {
            AccountFacade.bindPhone(activity, listener);
        }
    }

    public static void checkPhoneBind(final OperateCenter.OnCheckPhoneBindStateListener listener) {
        // Without a login, code 0 is reported and no request is made.
        if (!context().isLoggedIn()) {
            listener.onCheckPhoneBindState(0,
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_no_login")));
            return;
        }
        AccountFacade.checkPhoneBindState(listener);
    }
}
