/*
 * Singleton bridge that routes each game-facing call either to the pluggable channel
 * implementation (IChannelAPI) or to MasterAPI. setChannelAPI must be called first, then onCreate,
 * which checks both configs, keeps the host activity and starts initChannel. Only when the channel
 * answers code 1 and the needed runtime permissions are held does initChannel set the static base
 * URL and encryption key, start MasterAPI and report success. login, pay, logout and exit then
 * choose a back end from SDK_CHANNEL and MasterAPI's login-system value. Permission and
 * settings-screen results loop back into initChannel, and lifecycle events are forwarded to both
 * back ends.
 */
package com.sp.sdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.plugin.interfaces.PluginListener;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SplashActivity;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.InitSdkUrl;
import com.sp.sdk.logic.MsgBroadcastReceiver;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.master.IGameController;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.plugin.OaIdApi;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.SensorManagerHelper;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainController implements IGameController {
    /**
     * Stays unset until init copies DEBUG_TAG into it, so the first log in onCreate runs before
     * TAG has a value.
     */
    private String TAG;
    /**
     * Set by init and read by almost every later call, so any call made before onCreate
     * dereferences a null activity.
     */
    public Activity mGameActivity;
    /**
     * Kept by onCreate so that each re-run of initChannel, after a permission or settings result,
     * hands the channel the same saved state.
     */
    private Bundle mSavedInstanceState;
    /**
     * Gates only the animation_switch splash case; because && binds tighter than ||, an SDK_SPLASH
     * value of 1, 2 or 3 starts the splash on every onCreate.
     */
    private boolean isRunSplash = false;
    /**
     * Receives the channel's init result from initChannel, and a 404 result when the user turns
     * down the permission dialog.
     */
    private InitCallback mSPInitCallback;
    private LogoutCallback mLogoutListener;
    /**
     * Orientation passed by onCreate, forwarded to MasterAPI.init and to the splash activity.
     */
    private int mScreenOrientation = 0;
    /**
     * Set to true as soon as the channel reports code 1, before the permission checks, and never
     * reset here; login and pay therefore also check MasterAPI's game params.
     */
    private boolean isInit = false;
    /**
     * Defaults to 1 and is replaced by the game config's SDK_CHANNEL during successful init; 0
     * routes login, pay, logout and exit straight to MasterAPI, any other value consults the login
     * system.
     */
    private int SDK_CHANNEL = 1;
    private ConfigParams mConfigParams;
    /**
     * Must be set through setChannelAPI before onCreate, because initChannel, setLogoutListener
     * and the lifecycle forwarders dereference it without a null check.
     */
    private IChannelAPI mIChannelAPI;
    /**
     * Created once, registered on each onCreate, and unregistered and cleared in onDestroy.
     */
    private MsgBroadcastReceiver mMsgBroadcastReceiver;
    /**
     * Replaced after each MasterAPI login success, with the previous helper stopped first, and
     * stopped for good in onDestroy.
     */
    private SensorManagerHelper mShakeHelper;

    public void setChannelAPI(IChannelAPI iChannelAPI) {
        this.mIChannelAPI = iChannelAPI;
    }

    /**
     * Private so that getInstance is the only way to obtain the controller.
     */
    private MainController() {

    }

    /**
     * Lazy-holder idiom: the JVM initialises SPGameControllerHolder once, on the first call, so
     * every caller shares one instance and its state.
     */
    public static MainController getInstance() {
        return SPGameControllerHolder.INSTANCE;
    }

    private static class SPGameControllerHolder {
        private static final MainController INSTANCE = new MainController();
    }

    /**
     * Runs from onCreate. It throws a RuntimeException naming the package when MainSDK has no base
     * or game config, then builds mConfigParams and sets both tags. On API 29 and higher it may
     * start an asynchronous OAID lookup, and finally it hands off to initChannel.
     */
    private void init(Activity activity, int screenOrientation, InitCallback initCallback) {
        this.mGameActivity = activity;
        this.mSPInitCallback = initCallback;
        this.mScreenOrientation = screenOrientation;
        if (MainSDK.getSdkBaseConfig() == null) {
            throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--请检查MainSDK的init方法是否调用,其次是检查文件'plugin_config.properties'是否在Assets目录下");
        }
        if (MainSDK.getGameConfig() == null) {
            throw new RuntimeException("包名:" + mGameActivity.getPackageName() + "--请检查MainSDK的init方法是否调用,其次是检查文件'game_config.properties'是否在Assets目录下");

        }
        mConfigParams = new ConfigParams(MainSDK.getSdkBaseConfig());
        Constant.TAG = mConfigParams.getString("DEBUG_TAG");
        TAG = mConfigParams.getString("DEBUG_TAG");
        Log.i(TAG, "start sp init...");
        // The OAID result is applied only when the lookup returns, and initChannel does not wait
        // for it. The callback ignores its argument, re-reads getOAID, and leaves XDeviceManager
        // unchanged when that value is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (OaIdApi.getInstance().isInitJLibrary()) {
                OaIdApi.getInstance().init(mGameActivity, new PluginListener() {
                    @Override
                    public void onOaIdInitResult(String oaid) {
                        String oaId = OaIdApi.getInstance().getOAID();
                        if (!TextUtils.isEmpty(oaId)) {
                            XDeviceManager.getInstance().setOAID(oaId);
                        }
                    }
                });
            }
        }
        initChannel();
    }

    /**
     * Asks the channel to initialise and handles its answer on the UI thread. Any code other than
     * 1 goes straight to the game's init callback. Code 1 continues only if the permissions are
     * held; otherwise it returns after requesting them, and onRequestPermissionsResult calls this
     * method again, which repeats the channel onCreate.
     */
    private void initChannel() {
        Log.i(TAG, "start sp initChannel...");
        mIChannelAPI.onCreate(mGameActivity, mSavedInstanceState, mConfigParams, new InitCallback() {
            @Override
            public void onResult(final int code, final String msg) {
                mGameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isInit becomes true here even if a permission request below makes the
                        // method return early.
                        if (code == 1){
                            isInit = true;
                            // Below Android 10 the phone-state permission is needed first; request
                            // code 107 is the one onRequestPermissionsResult matches to resume.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                String permission = Manifest.permission.READ_PHONE_STATE;
                                if (!PermissionUtils.cheackPermissionAndRequest(mGameActivity, permission, 107)) {
                                    return;
                                }
                            }
                            // Storage permissions use request code 102. Write access alone is
                            // requested below Jelly Bean, and write plus read from Jelly Bean on.
                            String mPermission[] = new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                mPermission = new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE
                                };
                            }
                            if (!PermissionUtils.cheackMorePermissionAndRequest(mGameActivity, mPermission, 102)) {
                                return;
                            }
                            // The game config values are cast to String. A missing or non-numeric
                            // SDK_CHANNEL makes Integer.parseInt throw NumberFormatException, and
                            // the init callback is then never called.
                            String gameId = (String) MainSDK.getGameConfig().get("game_id");
                            String spChannel = (String) MainSDK.getGameConfig().get("sp_channel");
                            String host = mConfigParams.getString("SDK_URL");
                            Map<String, String> params = new HashMap<>();
                            params.put("game_id", gameId);
                            SDK_CHANNEL = Integer.parseInt((String) MainSDK.getGameConfig().get("SDK_CHANNEL"));
                            params.put("sp_channel", spChannel);
                            // Both statics are filled from packaged string resources before
                            // MasterAPI.init runs. The base URL is the SDK_URL config value passed
                            // through InitSdkUrl.Decrypt with the dec_domain_key resource.
                            Constant.BASE_URL = InitSdkUrl.Decrypt(host, mGameActivity.getResources().
                                    getString(XResourceUtil.getStringId(mGameActivity, "dec_domain_key")));
                            ParamsGenerate.ENCRYPT_KEY = mGameActivity.getResources().
                                    getString(XResourceUtil.getStringId(mGameActivity, "pupu_client_id"));
                            // MasterAPI receives only game_id and sp_channel, together with the
                            // stored orientation.
                            MasterAPI.getInstance().init(mGameActivity, params, mScreenOrientation, true);
                            // Success is reported to the game only after MasterAPI has been
                            // initialised, so the game never sees code 1 while permissions are
                            // still pending.
                            if (mSPInitCallback != null) {
                                mSPInitCallback.onResult(code, msg);
                            }
                        } else if (mSPInitCallback != null) {
                            mSPInitCallback.onResult(code, msg);
                        }
                    }
                }) ;
            }
        });
    }

    /**
     * Entry point for the game's onCreate. It must follow setChannelAPI, because init reaches
     * initChannel, which calls the channel at once.
     */
    @Override
    public void onCreate(Activity activity, Bundle bundle, int screenOrientation, InitCallback initCallback) {
        Log.i(TAG, "start sp onCreate");
        mSavedInstanceState = bundle;
        init(activity, screenOrientation, initCallback);
        // Read only after init, since mConfigParams is built there.
        int sdkSplash = mConfigParams.getInt("SDK_SPLASH");
        // A stored preference, -1 when absent, so the animation splash runs only when it has been
        // saved as 1.
        int animationSwitch = (int) XPreferenceUtil.getPreference(mGameActivity, "animation_switch", -1);
        // Example: with SDK_SPLASH 0 and animation_switch 1 the splash starts on the first
        // onCreate only. With SDK_SPLASH 2 it starts every time, whatever isRunSplash holds.
        if (!isRunSplash && animationSwitch == 1 || sdkSplash == 1 || sdkSplash == 2 || sdkSplash == 3) {
            isRunSplash = true;
            Intent intent = new Intent();
            intent.setClass(mGameActivity, SplashActivity.class);
            intent.putExtra("splashImgName", "sp_splash_img");
            intent.putExtra("orientation", screenOrientation);
            mGameActivity.startActivity(intent);
        }
        // The receiver object is reused, but it is registered again on each onCreate, on the
        // activity passed in, for the com.sp.msg action.
        if (mMsgBroadcastReceiver == null) {
            mMsgBroadcastReceiver = new MsgBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sp.msg");
        activity.registerReceiver(mMsgBroadcastReceiver, filter);
        // Saves a marker under the method's name; most public methods here do the same before
        // doing their work.
        XPreferenceUtil.savePreference(activity, "onCreate", "已调用");
    }

    /**
     * Fails with status 404 when init is incomplete or a forced update is pending. Otherwise it
     * logs in through MasterAPI (ppLogin) when SDK_CHANNEL is 0 or the login system is 1 or 2, and
     * through the channel when it is 0 or any other value.
     */
    @Override
    public void login(final LoginCallback callBack) {
        Log.i(TAG, "start sp doLogin...");
        XPreferenceUtil.savePreference(mGameActivity, "login", "已调用");
        if (!isInit || MasterAPI.getInstance().getGameParams() == null) {
            if (callBack != null) {
                LoginResult loginResult = new LoginResult();
                loginResult.setMsg("SDK未能正常初始化,请重启游戏");
                loginResult.setStatus(404);
                callBack.onResult(loginResult);
            }
            Log.i(TAG, "Login error: SDK未能初始化");
            return;
        }
        // A forced update needs both a non-empty download URL and update_switch 1. It starts the
        // APK update and refuses the login.
        int update_switch = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();
        if (!TextUtils.isEmpty(MasterAPI.getInstance().getConfigInfo().getDownload_url()) && update_switch == 1) {
            MasterAPI.getInstance().updataApk();
            if (callBack != null) {
                LoginResult loginResult = new LoginResult();
                loginResult.setMsg("游戏版本过低需要更新才能游玩");
                loginResult.setStatus(404);
                callBack.onResult(loginResult);
            }
            return;
        }
        if (SDK_CHANNEL == 0) {
            ppLogin(callBack);
            return;
        }
        // Wraps the channel result. The username is stored even when the login failed, and the
        // scrolling text starts only on status 1.
        LoginCallback loginCallback = new LoginCallback() {
            @Override
            public void onResult(final LoginResult response) {
                MasterAPI.getInstance().setUsername(response.getUsername());
                if (response.getStatus() == 1) {
                    MasterAPI.getInstance().startScrollText();
                }
                // With a null game callback nothing else happens, including the status-8 switch
                // and the account saving below.
                if (callBack != null) {
                    mGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Throws NumberFormatException if MasterAPI's game id is not numeric.
                            int gameId = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
                            // Status 8 switches the login system. Every saved account of this game
                            // with an empty password gets the device IMEI AES-encrypted with
                            // ENCRYPT_KEY, the accounts are written back in one transaction, and
                            // the login is redone through ppLogin. The game therefore receives
                            // ppLogin's result instead of status 8.
                            if (response.getStatus() == 8) {
                                MasterAPI.getInstance().updateLoginSys();
                                List<Account> accounts = CommonUtil.getGameAllAccount(gameId);
                                for (Account mAccount : accounts) {
                                    if (TextUtils.isEmpty(mAccount.getPassword())) {
                                        mAccount.setPassword(AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456",XDeviceManager.getInstance().getImei(mGameActivity)));
                                    }
                                }
                                CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(accounts);
                                ppLogin(callBack);
                            } else {
                                // Any other status is passed on as a fresh LoginResult carrying
                                // the username, session id, token, money, timestamp, message and
                                // status.
                                LoginResult result = new LoginResult();
                                result.setUsername(response.getUsername());
                                result.setSession_id(response.getSession_id());
                                result.setToken(response.getToken());
                                result.setMoney(response.getMoney());
                                result.setTimestamp(response.getTimestamp());
                                result.setMsg(response.getMsg());
                                result.setStatus(response.getStatus());
                                callBack.onResult(result);
                            }
                            // A successful non-code login is saved locally. An account already
                            // stored keeps its password; a new one gets the encrypted IMEI as its
                            // password.
                            if (response.getStatus() == 1 && !response.isIs_code_login()){
                                Account mAccount = CommonUtil.getLoginAccount(response.getUsername());
                                if (mAccount == null){
                                    String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
                                    CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), password, gameId);
                                }else{
                                    CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), mAccount.getPassword(), gameId);
                                }
                            }
                        }
                    });
                }
            }
        };
        int loginSys = MasterAPI.getInstance().getLoginSys();
        switch (loginSys){
            case 0:
                mIChannelAPI.login(loginCallback);
                break;
            case 1:
                ppLogin(callBack);
                break;
            case 2:
                ppLogin(callBack);
                break;
            default:
                mIChannelAPI.login(loginCallback);
                break;
        }
    }

    /**
     * Logs in through MasterAPI after setting the CP name from config. On success it reports
     * status 1 with money 0.0 and shows the float view. Failure code 8 falls back to a channel
     * login with the same handling as login's channel path. Any other failure reports 404, with a
     * cancel message for code 202 and a not-initialised message otherwise.
     */
    private void ppLogin(final LoginCallback callBack) {
        MasterAPI.getInstance().setCpParams(new CPParams(mConfigParams.getString("CP_NAME")));
        MasterAPI.getInstance().login(mGameActivity, new SPCallback<LoginResult>() {
            @Override
            public void onSuccess(int code, LoginResult mResponse) {
                MasterAPI.getInstance().setUsername(mResponse.getUsername());
                MasterAPI.getInstance().startScrollText();
                // Nothing below runs when the game passed no callback: no float view, no shake
                // helper and no stored session id.
                if (callBack != null) {
                    LoginResult mLoginResult = new LoginResult();
                    mLoginResult.setStatus(1);
                    mLoginResult.setMsg("登陆成功");
                    mLoginResult.setMoney(0.0);
                    mLoginResult.setSession_id(mResponse.getSession_id());
                    mLoginResult.setTimestamp(mResponse.getTimestamp());
                    mLoginResult.setToken(mResponse.getToken());
                    mLoginResult.setUsername(mResponse.getUsername());
                    mLoginResult.setIs_real_auth(mResponse.isIs_real_auth());
                    callBack.onResult(mLoginResult);
                    mGameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FloatManager.getInstance(mGameActivity).createView();
                            // The old helper is stopped before being replaced so that only one
                            // shake listener stays active.
                            if (mShakeHelper != null) {
                                mShakeHelper.stop();
                            }
                            mShakeHelper = new SensorManagerHelper(mGameActivity);
                            mShakeHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
                                @Override
                                public void onShake() {
                                    // Shaking restores the float view only while MasterAPI still
                                    // holds a username, so it does nothing after logout clears it.
                                    if (!TextUtils.isEmpty(MasterAPI.getInstance().getUsername())) {
                                        FloatManager.getInstance(mGameActivity).createView();
                                    }
                                }
                            });
                        }
                    });
                    // The session id is stored only after the game callback has returned.
                    Constant.Session_id = mResponse.getSession_id();
                }
            }

            @Override
            public void onFailure(int code) {
                // Switches the login system and removes the float view before handing the login to
                // the channel.
                if (code == 8) {
                    MasterAPI.getInstance().updateLoginSys();
                    FloatManager.getInstance(mGameActivity).removeView();
                    mIChannelAPI.login(new LoginCallback() {
                        @Override
                        public void onResult(final LoginResult response) {
                            MasterAPI.getInstance().setUsername(response.getUsername());
                            if (callBack != null) {
                                mGameActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int gameId = Integer.parseInt(MasterAPI.getInstance().getGameParams().getGameId());
                                        // Another status 8 from the channel switches the login
                                        // system again and returns to ppLogin.
                                        if (response.getStatus() == 8) {
                                            MasterAPI.getInstance().updateLoginSys();
                                            List<Account> accounts = CommonUtil.getGameAllAccount(gameId);
                                            for (Account mAccount : accounts) {
                                                if (TextUtils.isEmpty(mAccount.getPassword())) {
                                                    mAccount.setPassword(AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456",XDeviceManager.getInstance().getImei(mGameActivity)));
                                                }
                                            }
                                            CommonUtil.getDaoSession().getAccountDao().insertOrReplaceInTx(accounts);
                                            ppLogin(callBack);
                                        } else {
                                            LoginResult result = new LoginResult();
                                            result.setUsername(response.getUsername());
                                            result.setSession_id(response.getSession_id());
                                            result.setToken(response.getToken());
                                            result.setMoney(response.getMoney());
                                            result.setTimestamp(response.getTimestamp());
                                            result.setMsg(response.getMsg());
                                            result.setStatus(response.getStatus());
                                            callBack.onResult(result);
                                        }
                                        if (response.getStatus() == 1 && !response.isIs_code_login()){
                                            Account mAccount = CommonUtil.getLoginAccount(response.getUsername());
                                            if (mAccount == null){
                                                String password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mGameActivity));
                                                CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), password, gameId);
                                            }else{
                                                CommonUtil.saveLoginAccount(mGameActivity, response.getUsername(), mAccount.getPassword(), gameId);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else {
                    if (callBack != null) {
                        LoginResult mLoginResult = new LoginResult();
                        mLoginResult.setStatus(404);
                        mLoginResult.setMsg(code == 202 ? "用户取消登陆" : "登陆失败--SDK未初始化");
                        callBack.onResult(mLoginResult);
                    }
                }
            }

            @Override
            public void onStartLogin(int code, String msg) {

            }
        });
    }

    /**
     * The game's logout listener is notified first, before either back end logs out. With
     * SDK_CHANNEL 0 only MasterAPI logs out. Otherwise the channel logs out only when the login
     * system is 0, and MasterAPI always does.
     */
    @Override
    public void logout() {
        Log.i(TAG, "start sp doLogout...");
        XPreferenceUtil.savePreference(mGameActivity, "logout", "已调用");
        if (mLogoutListener != null) {
            mLogoutListener.onResult();
        }
        if (SDK_CHANNEL == 0) {
            MasterAPI.getInstance().logout();
        } else {
            int loginSys = MasterAPI.getInstance().getLoginSys();
            if (loginSys == 0){
                mIChannelAPI.logout();
            }
            MasterAPI.getInstance().logout();
        }
    }

    /**
     * The listener is kept here for logout and getLogoutListener and also handed to the channel,
     * so it can be called from both sides.
     */
    @Override
    public void setLogoutListener(LogoutCallback listener) {
        XPreferenceUtil.savePreference(mGameActivity, "setLogoutListener", "已调用");
        mLogoutListener = listener;
        mIChannelAPI.setLogoutListener(listener);
    }

    public LogoutCallback getLogoutListener(){
        return mLogoutListener;
    }

    /**
     * Fails with status 404 under the same init check as login. MasterAPI's thirdPay is used when
     * SDK_CHANNEL is 0 or the login system is not 0. In that case status 7 is reported right after
     * thirdPay returns, whatever happens to the payment afterwards.
     */
    @Override
    public void pay(String productId, String productName, String productDesc, String extendInfo, final PayCallback callBack) {
        Log.i(TAG, "start sp doPay...");
        XPreferenceUtil.savePreference(mGameActivity, "pay", "已调用");
        if (!isInit || MasterAPI.getInstance().getGameParams() == null) {
            if (callBack != null) {
                PayOrder payOrder = new PayOrder();
                payOrder.setMsg("SDK未能正常初始化,请重启游戏");
                payOrder.setStatus(404);
                callBack.onResult(payOrder);
            }
            Log.i(TAG, "Pay error: SDK未能初始化");
            return;
        }
        if (SDK_CHANNEL == 0) {
            MasterAPI.getInstance().thirdPay(productId, productName, extendInfo);
            PayOrder payOrder = new PayOrder();
            payOrder.setStatus(7);
            if (callBack != null) {
                callBack.onResult(payOrder);
            }
        } else {
            int loginSys = MasterAPI.getInstance().getLoginSys();
            if (loginSys == 0) {
                // The channel's order is copied field by field into a new PayOrder and delivered
                // on the UI thread.
                mIChannelAPI.pay(productId, productName, productDesc, extendInfo, new PayCallback() {
                    @Override
                    public void onResult(final PayOrder mPayOrder) {
                        if (callBack != null) {
                            mGameActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PayOrder payOrder = new PayOrder();
                                    payOrder.setMoney(mPayOrder.getMoney());
                                    payOrder.setExtendInfo(mPayOrder.getExtendInfo());
                                    payOrder.setAccount(mPayOrder.getAccount());
                                    payOrder.setAccountname(mPayOrder.getAccountname());
                                    payOrder.setOrderid(mPayOrder.getOrderid());
                                    payOrder.setProcessing(mPayOrder.isProcessing());
                                    payOrder.setProductid(mPayOrder.getProductid());
                                    payOrder.setProductname(mPayOrder.getProductname());
                                    payOrder.setProductdesc(mPayOrder.getProductdesc());
                                    payOrder.setStatus(mPayOrder.getStatus());
                                    callBack.onResult(payOrder);
                                }
                            });
                        }
                    }
                });
            } else {
                MasterAPI.getInstance().thirdPay(productId, productName, extendInfo);
                PayOrder order = new PayOrder();
                order.setStatus(7);
                if (callBack != null) {
                    callBack.onResult(order);
                }
            }
        }
    }

    /**
     * Changes the caller's GameData object itself, setting the event type and the configured game
     * name. MasterAPI always receives it; the channel receives it only when SDK_CHANNEL is not 0.
     */
    @Override
    public void setGameData(GameData gameData, int event) {
        Log.i(TAG, "start sp set gameData...");
        XPreferenceUtil.savePreference(mGameActivity, "setGameData", "已调用");
        gameData.setDataType(event);
        gameData.setGameName(mConfigParams.getString("game_name"));
        MasterAPI.getInstance().setGameData(gameData);
        if (SDK_CHANNEL != 0) {
            mIChannelAPI.setGameData(gameData);
        }
    }

    /**
     * Goes only to MasterAPI, whichever channel is configured.
     */
    @Override
    public void validUser(String channelUserId, int event) {
        XPreferenceUtil.savePreference(mGameActivity, "validUser", "已调用");
        MasterAPI.getInstance().validUser(channelUserId, event);
    }

    @Override
    public void showCertification(CertificationCallback certificationCallback) {
        XPreferenceUtil.savePreference(mGameActivity, "showCertification", "已调用");
        MasterAPI.getInstance().showCertification(certificationCallback);
    }

    /**
     * When anti_addiction is 1 the request goes to MasterAPI for SDK_CHANNEL 0 and to the channel
     * otherwise. In every other case the callback is answered at once with the fixed values 11 and
     * 18 and an adult message.
     */
    @Override
    public void getCertificationInfo(CertificationInfoCallback callback) {
        if (MasterAPI.getInstance().getConfigInfo().getAnti_addiction() == 1) {
            if (SDK_CHANNEL == 0) {
                MasterAPI.getInstance().getCertificationInfo(callback);
            } else {
                mIChannelAPI.getCertificationInfo(callback);
            }
        } else {
            if (callback != null) {
                callback.onResult(11, 18, "已成年");
            }
        }
    }

    /**
     * These three center calls open the matching float-menu entries through FloatManager, bound to
     * the stored game activity.
     */
    @Override
    public void getPersonalCenter() {
        FloatManager.getInstance(mGameActivity).onFloatAccountClick();
    }

    @Override
    public void getPackageCenter() {
        FloatManager.getInstance(mGameActivity).onFloatPackageClick();
    }

    @Override
    public void getServiceCenter() {
        FloatManager.getInstance(mGameActivity).onFloatServiceClick();
    }

    @Override
    public void getRewardVideo(RewardVideoCallback callback) {

    }

    @Override
    public void getBanner(int direction) {

    }

    @Override
    public void getFullScreenVideo() {

    }

    @Override
    public void getUnifiedAD() {

    }

    @Override
    public void getDrawFeed() {

    }

    /**
     * Both back ends see every result. Request code 109 comes from the settings screen opened by
     * the permission dialog; returning from it re-runs initChannel whatever the result, and the
     * permission checks there decide what happens next.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "start sp onActivityResult");
        XPreferenceUtil.savePreference(mGameActivity, "onActivityResult", "已调用");
        mIChannelAPI.onActivityResult(activity, requestCode, resultCode, data);
        MasterAPI.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        if (requestCode == 109) {
            initChannel();
        }
    }

    /**
     * The result is first forwarded to the channel and AdSystem. For codes 102 and 107 only the
     * first grant result decides: granted re-runs initChannel, anything else opens the permission
     * dialog. Code 110 is the camera for code login, and other codes get no further handling here.
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "start sp onRequestPermissionsResult");
        XPreferenceUtil.savePreference(mGameActivity, "onRequestPermissionsResult", "已调用");
        mIChannelAPI.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        AdSystem.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean is_ban = false;
        // is_ban is true when the system will not show a rationale for the first permission, for
        // example after "don't ask again". The dialog's confirm button then opens the app settings
        // instead of asking again.
        if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(mGameActivity, permissions[0])) {
            is_ban = true;
        }
        switch (requestCode) {
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initChannel();
                } else {
                    permission(is_ban, "需要获取手机存储权限用于账号保存和新版本下载等功能", "无法自动登陆,若要自动登陆请在设置中开启读写权限");
                }
                break;
            case 107:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initChannel();
                } else {
                    permission(is_ban, "需要获取手机状态用于提供更优质的游戏服务", "无法初始化SDK,请在设置里启用读取手机权限");
                }
                break;
            case 110:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FloatManager.getInstance(mGameActivity).codeLogin();
                } else {
                    ToastUtils.clientToastLong(mGameActivity, Tips.TIPS_ERR_NOT_PERMISSION_CAMERA);
                }
                break;
        }
    }

    /**
     * Permission prompt. Back and other keys are swallowed and touches outside are ignored, so
     * only the buttons close it. Confirm either opens the app details settings with request 109,
     * which onActivityResult turns back into initChannel, or calls initChannel directly to ask
     * again.
     */
    private void permission(boolean is_ban, String tip, String msg) {
        MainDialog dialog = new MainDialog(mGameActivity);
        dialog.setCancelIsGone(true);
        dialog.setOhterIsGone(true);
        dialog.setTitleText("权限申请");
        dialog.setTipText(tip);
        dialog.setCancelText("否");
        dialog.setOtherText("否");
        dialog.setConfimText("授权");

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // every key except search is consumed
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return false;
                }

                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // The cancel and other buttons are hidden above, but their listeners still report a 404
        // init failure; the cancel one uses the caller's msg.
        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (mSPInitCallback != null){
                    mSPInitCallback.onResult(404, msg);
                }
            }
        });
        dialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (mSPInitCallback != null){
                    mSPInitCallback.onResult(404, "无法初始化SDK,请在设置里启用读取手机权限");
                }
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (is_ban) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", mGameActivity.getPackageName(), null);
                    intent.setData(uri);
                    mGameActivity.startActivityForResult(intent, 109);
                } else {
                    initChannel();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * The lifecycle forwarders from here on call the channel first and MasterAPI second, each
     * after saving its preference marker.
     */
    @Override
    public void onStart(Activity activity) {
        Log.i(TAG, "start sp onStart");
        XPreferenceUtil.savePreference(mGameActivity, "onStart", "已调用");
        mIChannelAPI.onStart(activity);
        MasterAPI.getInstance().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "start sp onResume");
        XPreferenceUtil.savePreference(mGameActivity, "onResume", "已调用");
        mIChannelAPI.onResume(activity);
        MasterAPI.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "start sp onPause");
        XPreferenceUtil.savePreference(mGameActivity, "onPause", "已调用");
        mIChannelAPI.onPause(activity);
        MasterAPI.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        Log.i(TAG, "start sp onStop");
        XPreferenceUtil.savePreference(mGameActivity, "onStop", "已调用");
        mIChannelAPI.onStop(activity);
        MasterAPI.getInstance().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Log.i(TAG, "start sp onRestart");
        XPreferenceUtil.savePreference(mGameActivity, "onRestart", "已调用");
        mIChannelAPI.onRestart(activity);
        MasterAPI.getInstance().onRestart(activity);
    }

    /**
     * New intents reach only the channel; MasterAPI does not get them.
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Log.i(TAG, "start sp onNewIntent");
        XPreferenceUtil.savePreference(mGameActivity, "onNewIntent", "已调用");
        mIChannelAPI.onNewIntent(activity, intent);
    }

    /**
     * Back presses reach only the channel.
     */
    @Override
    public void onBackPressed(Activity activity) {
        Log.i(TAG, "start sp onBackPressed");
        XPreferenceUtil.savePreference(mGameActivity, "onBackPressed", "已调用");
        mIChannelAPI.onBackPressed(activity);
    }

    /**
     * Unregisters the receiver on the activity passed in, which must be the one registered in
     * onCreate. Clearing both fields lets a later onCreate register again and ppLogin start a
     * fresh shake helper.
     */
    @Override
    public void onDestroy(Activity activity) {
        Log.i(TAG, "start sp onDestroy");
        XPreferenceUtil.savePreference(mGameActivity, "onDestroy", "已调用");
        mIChannelAPI.onDestroy(activity);
        MasterAPI.getInstance().onDestroy(activity);
        if (mMsgBroadcastReceiver != null) {
            activity.unregisterReceiver(mMsgBroadcastReceiver);
            mMsgBroadcastReceiver = null;
        }
        if (mShakeHelper != null) {
            mShakeHelper.stop();
            mShakeHelper = null;
        }
    }

    /**
     * Routed like logout. SDK_CHANNEL 0, or a login system other than 0, exits through MasterAPI.
     * Otherwise the channel's exit result is relayed to the game's listener when one was given.
     */
    @Override
    public void exit(ExitListener exitListener) {
        Log.i(TAG, "start sp exit...");
        XPreferenceUtil.savePreference(mGameActivity, "exit", "已调用");
        if (SDK_CHANNEL == 0) {
            MasterAPI.getInstance().exit(exitListener);
        } else {
            int loginSys = MasterAPI.getInstance().getLoginSys();
            if (loginSys == 0){
                mIChannelAPI.exit(new ExitListener() {
                    @Override
                    public void onExit(int code, String msg) {
                        if (exitListener != null) {
                            exitListener.onExit(code, msg);
                        }
                    }
                });
            } else {
                MasterAPI.getInstance().exit(exitListener);
            }
        }
    }
}
