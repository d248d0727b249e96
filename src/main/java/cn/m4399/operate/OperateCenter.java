package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.AccountFacade;

/**
 * The management center of your game what are provided to trigger Operate SDK
 * object. <br/>
 */
public class OperateCenter {

    // For implementation singleton mode
    private static OperateCenter instance = null;

    public static OperateCenter getInstance() {
        synchronized (OperateCenter.class) {
            if (instance == null) {
                instance = new OperateCenter();
            }
        }

        return instance;
    }

    private OperateCenter() {
    }

    /**
     * Gets user account information of the current game, includes uid(user
     * id), username, state, etc. <br/>
     *
     * @return User account information.
     * @see User
     * @see User#getUid()
     */
    public User getCurrentAccount() {
        return AccountFacade.getCurrentUser();
    }

    /**
     * Gets the handy text message.
     *
     * @param code - The result code in some callback listener.
     * @return String result.
     */
    public static String getResultMsg(int code) {
        return ResultMessages.messages.get(code, ResourceUtil.getStringValue(
                ResourceUtil.getStringRes("m4399_ope_sdk_unknown_circumstance")));
    }

    /**
     * Gets the version name of Operate SDK.
     *
     * @return The SDK version.
     */
    public static String getVersion() {
        return OperateContext.getVersionName();
    }

    public boolean isLogin() {
        return OperateContext.getInstance().isLoggedIn();
    }

    /**
     * Bind mobile phone number or modify binded phone number.
     *
     * @param activity Current activity.
     * @param listener The result of bind.
     */
    public void bindPhone(Activity activity, final OnPhoneBindResultListener listener) {
        OperateActions.bindPhone(activity, listener);
    }

    /**
     * Check mobile phone number is bound or not.
     *
     * @param listener The checked result.
     */
    public void checkBindPhoneState(final OnCheckPhoneBindStateListener listener) {
        OperateActions.checkPhoneBind(listener);
    }

    /**
     * Check whether there is a new version.
     *
     * @param activity Current activity.
     * @param progress The result of check.
     */
    public void doCheck(Activity activity, UpgradeProgress<UpgradeInfo> progress) {
        OperateActions.checkUpgrade(activity, progress);
    }

    public void doDownload(UpgradeInfo ui, UpgradeProgress<Void> progress) {
        OperateActions.startUpgrade(ui, progress);
    }

    public void doInstall(UpgradeInfo ui, UpgradeProgress<Void> progress) {
        OperateActions.startUpgradeDownload(ui, progress);
    }

    /**
     * Opens the game forum.
     *
     * @param activity Current activity of game.
     */
    public void showGameForum(Activity activity) {
        OperateActions.openForum(activity);
    }

    public interface OnRechargeFinishedListener {
/**
 * Called when the recharge is finished or an error occurs.
 * @param result - Recharge result: If the recharge succeeded.
 * @param code - Recharge result code.
 * @param msg - Recharge result message.
 */
        void onRechargeFinished(boolean result, int code, String msg);
    }

    /**
     * App safely quit.
     *
     * @param activity Current activity.
     * @param listener The result of quit.
     */
    public void shouldQuitGame(final Activity activity, final OnQuitGameListener listener) {
        OperateActions.quitGame(activity, listener);
    }

    public interface OnQuitGameListener {
        void onQuitGame(boolean result);
    }

    /**
     * Do login.
     *
     * @param activity is the relational context of current method.
     * @param listener call this method to notify the login result.
     * @see OperateCenter#init(Activity app, OnInitGloabListener listener)
     */
    public void login(final Activity activity, final OnLoginFinishedListener listener) {
        OperateActions.login(activity, listener);
    }

    public interface OnLoginFinishedListener {
/**
 * This callback handles the result from method OperateCenter#login(Activity, OperateCenter.OnLoginFinishedListener).
 *
 * @param result result of login.
 * @param code   result code of login.
 * @param user   the user information required by developers.
 */
        void onLoginFinished(boolean result, int code, User user);
    }

    /**
     * Sets the game server.
     */
    public void setServer(String server) {
        if (PageGuard.isNotLoggedIn()) {
            Logger.error("not init or sdk process is killed,method:setServer()");
            return;
        }
        AccountFacade.setServer(server);
    }

    public void startGameBox(Activity activity) {
        OperateActions.openGameBox(activity);
    }

    private OperateCenterConfig config;

    /**
     * Gets current configuration.
     *
     * @return The config of Operate SDK.
     */
    public OperateCenterConfig getConfig() {
        return config;
    }

    private OnInitGloabListener initListener;

    public final OnInitGloabListener getOnInitGloabListener() {
        return initListener;
    }

    /**
     * Inits Operate SDK.
     *
     * @param app the relational context of current method
     * @param listener call this method to notify the init result.
     */
    public void init(Activity app, final OnInitGloabListener listener) {
        initListener = listener;
        OperateActions.init(app, getConfig(), listener);
    }

    public void logout() {
        AccountFacade.setQuickLoginEnabled(false);
    }

    public void nameAuthentication(Activity activity, final NameAuthSuccessListener listener) {
        OperateActions.authenticateName(activity, listener);
    }

    public void recharge(
            Activity activity, int amount, String mark, String subject, OnRechargeFinishedListener lsn) {
        if (PageGuard.isNotLoggedIn()) {
            Logger.error("not init or sdk process is killed,method:recharge()");
            lsn.onRechargeFinished(false, -153,
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_process_killed")));
            return;
        }
        OperateContext.getInstance().attachContext(activity);
        PayConfigManager.getInstance().recharge(activity, amount, mark, subject, lsn);
    }

    /**
     * Modifies and use current configuration.
     *
     * @param config New value of config.
     */
    public void setConfig(OperateCenterConfig config) {
        this.config = config;
    }

    /**
     * Sets whether over-limit recharge is supported.
     *
     * @param support value.
     */
    public void setSupportExcess(boolean support) {
        if (PageGuard.isNotLoggedIn()) {
            Logger.error("not init or sdk process is killed,method:setSupportExcess()");
            return;
        }
        PayConfigManager.getInstance().setJeLock(support);
    }

    public void showGameCircleDetail(Activity activity, int oid) {
        OperateActions.openGameDetail(activity, oid);
    }

    public void showGameCommentArea(Activity activity) {
        OperateActions.openGameList(activity);
    }

    /**
     * Switches user account.
     *
     * @param activity is the relational context of current method.
     * @param listener call this method to notify the switching result.
     */
    public void switchAccount(Activity activity, OnLoginFinishedListener listener) {
        OperateActions.loginWithOneKey(activity, listener);
    }

    public boolean removeCacheAccount(String username) {
        return false;
    }

    public String[] getCacheAccounts() {
        return new String[0];
    }

    public interface OnPhoneBindResultListener {
/**
 * Bind phone result.
 * @param code The number represents types of callback.
 * @param phone The bound phone number.
 */
        void onPhoneBindResult(int code, String phone);
    }

    public interface OnCheckPhoneBindStateListener {
/**
 * Callback result of checking bound state.
 * @param code The number represents types of callback.
 * @param phone The bound phone number.
 */
        void onCheckPhoneBindState(int code, String phone);
    }

    public interface NameAuthSuccessListener {
        void onCancel();

        void onAuthSuccess(int code);
    }

    public interface OnInitGloabListener {
/**
 * This callback handles the result from method
 * OperateCenter#init(Activity, OperateCenter.OnInitGloabListener).
 *
 * @param result result of init.
 * @param user   the user information required by developers.
 */
        void onInitFinished(boolean result, User user);

        /**
         * This callback handles the result of switching the user account.
         *
         * @param result result of switching.
         * @param user   the user information required by developers.
         * @see OperateCenter#switchAccount(Activity,
         * OperateCenter.OnLoginFinishedListener)
         */
        void onSwitchUserAccountFinished(boolean result, User user);
/**
 * This callback handles the result of logout.
 *
 * @param result result of logout.
 * @see OperateCenter#logout()
 */
        void onUserAccountLogout(boolean result);
    }
}
