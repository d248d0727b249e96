/*
 * A single process-wide object holds the SDK's shared state: device info, tokens, login results,
 * the report, event, anti-addiction and payment centers, session and coupon state, and a weak
 * reference to the current Activity. init must run first. It stores the Activity, sets the server
 * environment from a stored flag and starts the device, token and anti-addiction parts. It then
 * asks for the phone-state permission, then the storage permission, then loads the game config.
 * Only after a successful load does it create the session timer and set the ping address. Most
 * other methods delegate to those parts, and the config getters need a loaded config.
 */
package cn.m4399.operate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.identity.anti.AntiWatcher;
import cn.m4399.operate.coupon.CouponDelayManager;
import cn.m4399.operate.permission.PermissionHelper;

public class OperateContext {

    /**
     * The package name with the leading "cn.m4399." removed, which leaves "operate".
     */
    public static final String MODULE_NAME = "cn.m4399.operate".replace("cn.m4399.", "");

    /**
     * Storage key for the boolean flag that init reads to choose the server environment; it
     * defaults to false.
     */
    public static final String SERVER_ENV_KEY = "key_server_environment";

    /**
     * Created eagerly when the class loads, so every caller shares this one object.
     */
    private static final OperateContext INSTANCE = new OperateContext();
    private final GameConfigLoader accountModule = new GameConfigLoader();
    private final DeviceProvider deviceInfo = new DeviceProvider();
    private final TokenStore tokenStore = new TokenStore();
    private final LoginResultHolder loginHolder = new LoginResultHolder();
    private final ReportCenter reportCenter;
    private final EventCenter eventCenter;
    private final AntiWatcher antiAddiction;
    private final PaymentCenter paymentCenter;
    private final SessionState sessionState = new SessionState();
    private final CouponState couponState = new CouponState();
    /**
     * A weak reference, so it does not keep a finished Activity in memory; get() may return null
     * once that Activity is collected.
     */
    private WeakReference<Activity> activityRef;
    private ActiveStateTimer session;
    /**
     * Stays null until init creates a manager; each call to init replaces it.
     */
    private CouponDelayManager couponManager = null;
    private OperateCenter.NameAuthSuccessListener nameAuthListener;

    private OperateContext() {
        reportCenter = new ReportCenter();
        // EventCenter and AntiWatcher get the same loginHolder that the login methods here use, so
        // all of them see one login state.
        eventCenter = new EventCenter(loginHolder);
        antiAddiction = new AntiWatcher(loginHolder);
        paymentCenter = new PaymentCenter();
        couponManager = null;
    }

    public static OperateContext getInstance() {
        return INSTANCE;
    }

    public static String getVersionName() {
        return "2.36.2".replace("-SNAPSHOT", "")
                + ".197";
    }

    public String getDeviceInfo() {
        return deviceInfo.getDeviceInfo();
    }

    public GameConfigResponse.PopwindowConfig getAccountInfo() {
        // Reads config directly, so the game config must have been loaded first.
        return accountModule.config.getPopwindowConfig();
    }

    public Activity getActivity() {
        // activityRef is set by init or attachContext and must be set before this is called; the
        // result can be null once the Activity is collected.
        return activityRef.get();
    }

    public AntiWatcher getAntiAddiction() {
        return antiAddiction;
    }

    public Context getContext() {
        return AppContext.getAppContext();
    }

    public EventCenter getEventCenter() {
        return eventCenter;
    }

    public CouponDelayManager getCouponManager() {
        return couponManager;
    }

    public PaymentCenter getPaymentCenter() {
        return paymentCenter;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public CouponState getCouponState() {
        return couponState;
    }

    public OperateCenter.NameAuthSuccessListener getNameAuthListener() {
        return nameAuthListener;
    }

    public ReportCenter getReportCenter() {
        return reportCenter;
    }

    public boolean isContextReady() {
        // Ready once the application Context is available, whether or not init has run.
        return AppContext.getAppContext() != null;
    }

    public boolean isLoggedIn() {
        // Logged in only when a result is stored and that result reports itself as logged in.
        return loginHolder.result != null && loginHolder.result.isLoggedIn();
    }

    public boolean isWaitingResult() {
        return loginHolder.waiting;
    }

    /**
     * Null-safe, unlike getAccountInfo, getAccountJson and getAccountBase, which dereference
     * config directly.
     */
    public GameConfigResponse.OperateConfig getUserDetail() {
        return accountModule.config != null ? accountModule.config.getOperateConfig() : null;
    }

    public JSONObject getAccountJson() {
        return accountModule.config.getJson();
    }

    public void resetAccount() {
        loginHolder.reset();
    }

    public String getSessionToken() {
        return tokenStore.getUsableSuid();
    }

    @Override
    public String toString() {
        // getLoginResult falls back to an empty account, so there is always a login value to
        // print.
        return "Device: \n"
                + getDeviceInfo()
                + "\n"
                + getLoginResult().toString();
    }

    public ActiveStateTimer getSession() {
        return session;
    }

    public void exitApp() {
        final Activity activity = activityRef.get();
        // Finishes the Activity and ends the process only when the Activity is still alive; an
        // exception is printed and not rethrown.
        if (ActivityStateHelper.isAlive(activity)) {
            try {
                activity.finish();
                Process.killProcess(Process.myPid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getChannel() {
        // Returns the value that setDeviceTag stores through setUdid.
        return deviceInfo.getUdid();
    }

    /**
     * Never returns null. With no stored result, a fresh empty UserAccount is returned and not
     * kept.
     */
    public UserAccount getLoginResult() {
        return loginHolder.result == null ? new UserAccount() : loginHolder.result;
    }

    public void login(Activity activity, ResultCallback<UserAccount> callback) {
        loginHolder.login(activity, callback);
    }

    public void setDeviceTag(String channelName) {
        deviceInfo.setUdid(channelName);
    }

    public void init(final Activity activity, final ResultCallback<Void> callback) {
        // Stored first so that exitApp, called from the permission callbacks, can find the
        // Activity.
        activityRef = new WeakReference<>(activity);

        // The stored flag picks the server environment before any request is made.
        ServerEnv.setEnvironment(StorageHelper.getBoolean(SERVER_ENV_KEY, false));

        deviceInfo.init();
        tokenStore.requestTempUser();
        antiAddiction.init();
        couponManager = new CouponDelayManager();

        // Code 16 goes on with the next step, code 18 ends the app
        new PermissionHelper().requestPermissionWithRationale(
                activity, new ResultCallback<Void>() {
                    @Override
                    public void onComplete(ApiResult<Void> result) {
                        // Codes other than 16 and 18 end the chain without calling callback.
                        switch (result.getCode()) {
                            case 16:
                                new PermissionHelper().requestPermissionWithRationale(
                                        activity, new ResultCallback<Void>() {
                                            @Override
                                            public void onComplete(ApiResult<Void> result) {
                                                switch (result.getCode()) {
                                                    case 16:
                                                        // Third step, after both permission requests have
                                                        // returned 16: load the game config.
                                                        accountModule.loadGameConfig(activity, new ResultCallback<GameConfigResponse>() {
                                                            @Override
                                                            public void onComplete(ApiResult<GameConfigResponse> result) {
                                                                // A failed load is passed on to the caller wrapped
                                                                // as an ApiResult<Void>, and no session is created.
                                                                if (!result.isSuccess()) {
                                                                    callback.onComplete(new ApiResult<Void>(result));
                                                                    return;
                                                                }
                                                                // The session timer's interval comes from the
                                                                // operate config that was just loaded.
                                                                session = new ActiveStateTimer(result.getData()
                                                                        .getOperateConfig()
                                                                        .gamewatcherInterval);
                                                                reportCenter.setPingAddress(
                                                                        getUserDetail().gamePingAddress);
                                                                callback.onComplete(ApiResult.SUCCESS);
                                                            }
                                                        });
                                                        break;
                                                    // exitApp runs here and control falls through to the
                                                    // empty default.
                                                    case 18:
                                                        exitApp();
                                                    default:
                                                        break;
                                                }
                                            }
                                        }, ResourceUtil.getStringRes("m4399_rationale_storage_permission"), Manifest.permission.WRITE_EXTERNAL_STORAGE);

                                break;
                            case 18:
                                exitApp();
                            default:
                                break;
                        }
                    }
                }, ResourceUtil.getStringRes("m4399_rationale_phone_permission"), Manifest.permission.READ_PHONE_STATE);
    }

    public void setTokenStore(String sessionId) {
        tokenStore.onSuidReceived(sessionId);
    }

    public GameConfigResponse.CommonConfig getAccountBase() {
        return accountModule.config.getCommonConfig();
    }

    public void attachContext(Context context) {
        // A Context that is not an Activity leaves the stored reference unchanged.
        if (!(context instanceof Activity)) {
            return;
        }
        // Replaces the reference only when none is stored or the Activity has changed.
        if (activityRef == null || context != activityRef.get()) {
            activityRef = new WeakReference<>((Activity) context);
        }
    }

    public String getDeviceProperty(String key) {
        return deviceInfo.getDeviceInfoWithUid(key);
    }

    public void setLoginResult(UserAccount loginResult) {
        // Clears the waiting flag before storing, so isWaitingResult returns false from then on.
        loginHolder.waiting = false;
        loginHolder.store(loginResult);
    }

    public void loginByPassword(String username, String password, ResultCallback<OauthModel> callback) {
        loginHolder.loginByPassword(username, password, callback);
    }

    public void loginByRefreshToken(String refreshToken, String uid, ResultCallback<OauthModel> callback) {
        loginHolder.loginByRefreshToken(refreshToken, uid, callback);
    }

    public void loadLoginResult(boolean wait, ResultCallback<UserAccount> callback) {
        loginHolder.load(wait, callback);
    }

    public void setNameAuthListener(OperateCenter.NameAuthSuccessListener nameAuthListener) {
        this.nameAuthListener = nameAuthListener;
    }

    public String getDeviceId() {
        // Returns the channel value held by the device provider.
        return deviceInfo.getChannel();
    }
}
