/*
 * Singleton that holds the SDK's session state and connects the game's calls to MainModel
 * requests, local storage and on-screen dialogs. init must run first, because it sets the
 * activity, GameParams and the ad broadcast receiver that every later step uses. After login,
 * setGameData reports role and level events, and for data types 1 and 2 it starts a certification
 * lookup that may start the anti-addiction timer. Payment runs from reqPayOrder or channelPayOrder
 * through the paySys checks, and then into either channel payment or thirdPay's real-name gate. A
 * background Timer adds up daily online time in a stored AntiAddiction record and shows limit
 * dialogs.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.callback.ADConfigCallback;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.AdvertiseConfig;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.AntiAddictionDao;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.GameParams;
import com.sp.sdk.entity.InstallAppInfo;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.Notice;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.entity.RepackData;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.InitSdkUrl;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.SDKManagerUtils;
import com.sp.sdk.utils.TimeUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AccSecurityDialog;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.MarqueeTextView;
import com.sp.sdk.view.SPLogin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every piece of state lives in instance fields of the single instance, so all callers share one
 * login, one game-data context and one anti-addiction timer.
 */
public class MasterAPI {
    /**
     * 登录状态
     */
    public static int PHONE_LOGIN = 0;

    private static final String ACTIVATE_APP = "ACTIVATE_APP";
    /**
     * 当前登录的用户名
     */
    private String username = "";
    /**
     * 我们自己定义的登录监听器
     */
    private SPCallback<LoginResult> mLoginListener;

    /**
     * Age from the last certification callback, exposed through getAge and setAge.
     */
    private int mAge = 0;
    private GameParams mGameParams;
    private GameData mGameData;
    private RepackData mRepackData;
    /**
     * Replaced by init and by login. Every dialog, toast and HTTP call in this class uses
     * whichever activity was passed in last, so init has to have set it before any other call.
     */
    private Activity mActivity;
    /**
     * Set by setCpParams, verificationLogin and platformLogin, and cleared by logout. paySys
     * refuses to continue while it is null or has an empty CP name.
     */
    private CPParams mCpParams;
    private PayOrder mPayOrder;
    /**
     * Result code of the last paySys request. 0 routes the order to channel payment; any other
     * value routes it to thirdPay.
     */
    private int payStatus = 0;
    /**
     * 1 selects the holiday rules: a 3-hour daily limit and a random offline point of 90 to 179
     * minutes. Any other value gives a 1.5-hour limit and 60 to 89 minutes.
     */
    private int is_holiday = 0;
    public MainModel mMainModel = new MainModel();
    private ConfigInfo mConfigInfo = new ConfigInfo();
    private AdvertiseConfig mAdvertiseConfig = new AdvertiseConfig();
    private boolean isPay = false;
    /**
     * Set once in init when any of three device checks returns true. Here it is only logged and
     * returned by its getter.
     */
    private boolean isVirtualDevices = false;
    /**
     * Written by init's background task, so a read made before that task finishes sees false.
     */
    private boolean isSupportH5 = false;
    private SPLogin mSPLoginDialog;
    /**
     * Set true by certification codes 10 and 11 or by a successful certification dialog, and set
     * false by code 9. It gates payment and picks the wording of the limit dialogs.
     */
    public boolean is_real_auth = false;
    public String gameurl = "";

    /**
     * Maps each reported order id to the time it was first reported. dataPush uses it to drop
     * repeat reports that arrive within 30 seconds.
     */
    private Map<String, Long> mOrderCache = new HashMap<>();

    /**
     * One dialog kept for reuse. showVerifySkip returns early while it is showing, so limit
     * dialogs never stack.
     */
    private MainDialog dialogForceLogout;
    /**
     * 代金券状态,默认关闭
     */
    public int vouchersStatus = 0;

    public final static String REGISTER = "REGISTER";
    public final static String PURCHASE = "PURCHASE";
    public final static int SDK_VERSION = 3;

    /**
     * Date string compared with the stored online date; a change of date resets the day's total.
     * timerRun fills it with today's yyyy-MM-dd when it is empty.
     */
    public String current_date;

    public int mIsIdcardVerify = 0;
    public int buoy = 0;//0为没有浮标
    /**
     * 是否拉起登录窗口,默认为0,拉起登录窗口
     * 结果为登录提醒,0为需要登录,1为免登录
     */
    public int mLoginSys = 0;
    /**
     * 是否拉起登录窗口
     * 0为需要登录,1为免登录
     */
    public int obtainedStatus = 0;

    /**
     * 0 为h5登录  1为原生登录
     */
    public int nativeStatus = 1;

    public int qrcode_login = 0;

    /**
     * Private, so the only instance is the one built by the holder class.
     */
    private MasterAPI() {

    }

    /**
     * The JVM initializes the holder class on first access, so INSTANCE is created lazily, exactly
     * once, without explicit locking.
     */
    private static class SPMasterAPIHolder {
        private final static MasterAPI INSTANCE = new MasterAPI();
    }

    public static MasterAPI getInstance() {
        return SPMasterAPIHolder.INSTANCE;
    }

    /**
     * Has to be called before login or payment. It sets mActivity and mGameParams, registers the
     * ad receiver, and starts the config, ad-config and activation requests. A missing or
     * non-numeric SDK_IDCARD_VERIFY makes parseInt throw.
     */
    public void init(Activity activity, Map<String, String> gameData, int orientation, boolean isDebug) {
        mActivity = activity;
        // From API 33 a dynamically registered receiver must declare whether it is exported.
        // NOT_EXPORTED limits it to the app's own broadcasts. On older versions, a sender must
        // instead hold the permission built from the package name plus the suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(mTencentADReceiver = new SPADReceiver(), new IntentFilter("com.sp.ad"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mTencentADReceiver = new SPADReceiver(), new IntentFilter("com.sp.ad"), mActivity.getPackageName() + Constant.RECEIVER_PERMISSION_SUFFIX, null);
        }
        LogUtil.isDebug = isDebug;
        // Any one of the three checks is enough to mark the device as virtual.
        if (XDevicesUtil.notHasLightSensorManager(activity) || XDevicesUtil.isFeatures() || XDevicesUtil.checkIsNotRealPhone()) {
            isVirtualDevices = true;
        }

        // The package lookups run off the main thread. isSupportH5 and nativeStatus change only
        // when the task finishes, after init has already returned.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                InstallAppInfo webViewInstallAppInfo = XDeviceManager.getInstallAppInfo(mActivity, "com.android.webview");
                boolean isSupportGoogleWebView = XDeviceManager.getInstallAppInfo(mActivity, "com.google.android.webview").isInstall();

                // If the second WebView package is installed, H5 counts as supported whatever its
                // version. Otherwise the first package must be installed with at least the minimum
                // version code.
                if (isSupportGoogleWebView) {
                    isSupportH5 = true;
                } else {
                    isSupportH5 = webViewInstallAppInfo.isInstall() && webViewInstallAppInfo.getVersionCode() >= 266108650;
                }
                if (!isSupportH5) {
                    nativeStatus = 1;
                }
                LogUtil.i(Constant.TAG, "WebView是否支持H5: " + isSupportH5);
                return null;
            }
        }.execute();

        LogUtil.i(Constant.TAG, "是否为模拟器: " + isVirtualDevices);
        mGameParams = new GameParams();
        String s = gameData.get("game_id");
        String sp_channel = gameData.get("sp_channel");
        String imei = XDeviceManager.getInstance().getImei(activity);
        mGameParams.setGameId(s);
        mGameParams.setReferer(sp_channel);
        mGameParams.setUnion("0");
        // Server fields start as "-1". paySys treats "-1" or an empty _server as missing game
        // parameters, so payment is refused until setGameData with type 1 or 2 calls setServerID.
        mGameParams.setDeveloperServer("-1");
        mGameParams.setAd_param("test");
        mGameParams.setPlatform(3);
        mGameParams.set_server("-1");
        mGameParams.setServer("-1");
        mGameParams.setDevice_imei(imei);
        // For any non-zero orientation, the caller's value is stored unchanged.
        if (orientation == 0) {//0表示跟随当前屏幕方向
            mGameParams.setScreenOrientation(activity.getResources().getConfiguration().orientation);
        } else {
            mGameParams.setScreenOrientation(orientation);
        }

        //打印游戏参数
        Log.w(Constant.TAG + "_CHANNEL", mGameParams.toString());
        // The value is cast to String and parsed. A missing key makes parseInt receive null, which
        // throws NumberFormatException.
        mIsIdcardVerify = Integer.parseInt((String) MainSDK.getSdkBaseConfig().get("SDK_IDCARD_VERIFY"));

        // The DAO session has to exist before any CommonUtil.getAntiAddiction lookup in logout or
        // the timer.
        CommonUtil.initDaoSession(activity);
        // Runs before requestConfig, so the URL constants refreshed by initUrl are in place for
        // that request.
        initUrl();
        InitSdkUrl.getInstance().reset();
        mMainModel.requestConfig(mActivity);

        //如果开启广告监测功能,这里走一遍逻辑,获取广告配置
        if (!TextUtils.isEmpty((String) MainSDK.getGameConfig().get("adconfig"))
                && Integer.parseInt((String) MainSDK.getGameConfig().get("adconfig")) == 1) {
            mMainModel.getADConfig(mActivity, new ADConfigCallback() {
                @Override
                public void onResult(String result) {
                    isADConfig = 0;
                }
            });
        }
        mMainModel.active(mActivity);
        // Reads a file named after mGameParams' game id, so it must come after mGameParams is
        // filled in above.
        updateLoginSys();

        //上报激活
        AdSystem.getInstance().upActive();
    }

    /**
     * A null listener keeps the one registered earlier. The native dialog is kept in
     * mSPLoginDialog so onActivityResult can dismiss it after a third-party login.
     */
    public void login(Activity activity, SPCallback<com.sp.sdk.entity.LoginResult> loginListener) {
        mActivity = activity;
        if (null != loginListener) {
            mLoginListener = loginListener;
        }
        if (nativeStatus == 0) {
            XCommUtil.startWebViewActivity(mActivity, "", Constant.LOGIN_H5, "spsdk",true, null);
        }else {
            /**
             * 登录弹窗
             */
            mSPLoginDialog = new SPLogin(activity);
            mSPLoginDialog.show();
        }
    }

    public SPLogin getLoginDialog() {
        return mSPLoginDialog;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Cancels the timer before reporting offline, so no timer tick can change the record during
     * the reporting below. Adults get one offline report and skip the record logic. Otherwise the
     * result depends on vtreport and on the stored record.
     */
    public void logout() {
        loginState = -1;
        mCpParams = null;
        FloatManager.getInstance(mActivity).removeView();
        FloatManager.getInstance(mActivity).clean();
        Log.i(Constant.TAG, "关闭连接:wbsClose 3 ");
        OkHttp.getInstance(mActivity).wbsClose();
        cancelTimer();
        //已成年用户直接上报下线
        if (has_adult) {
            doUpOffline();
            username = "";
            return;
        }

        AntiAddiction mAntiAddiction = CommonUtil.getAntiAddiction(username);
        if (vtreport) {
            // A record already flagged as reported offline is not reported again.
            if (mAntiAddiction != null && mAntiAddiction.getIs_upoffline()) { //a.不重复下线
                username = "";
            } else if (mAntiAddiction != null && mAntiAddiction.getOnline_time() <= offlineTime) { //b.在线时长未到随机下线时间
                upOffLine(mAntiAddiction, false);
            } else {//c.
                upOffLine(mAntiAddiction, true);
            }
        } else {
            // Without vtreport, a report is sent only for an existing record that has not yet been
            // reported offline. A null record sends nothing.
            if (mAntiAddiction != null && !mAntiAddiction.getIs_upoffline()) {
                upOffLine(mAntiAddiction, false);
            }
        }
        username = "";
    }

    /**
     * Cancels the task, purges it from the queue, then cancels the Timer itself. The field is set
     * to null because a cancelled java.util.Timer throws on schedule, and startAntiAddiction
     * builds a new one only when mTimer is null.
     */
    private void cancelTimer() {
        if (mTimer != null) {
            if (timerTask != null) timerTask.cancel();
            mTimer.purge();//Removes all cancelled tasks from this timer's task queue such garbage collection can take place.
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setGameParams(GameParams gameParams) {
        this.mGameParams = gameParams;
    }

    public void validUser(String token, int loginType) {
        mMainModel.validUser(mActivity, token, loginType);
    }

    public SPCallback<LoginResult> getLoginCallback() {
        return mLoginListener;
    }

    public void setPayOrder(PayOrder mPayOrder) {
        this.mPayOrder = mPayOrder;
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        this.mConfigInfo = configInfo;
    }

    public ConfigInfo getConfigInfo() {
        return this.mConfigInfo;
    }

    public AdvertiseConfig getAdvertiseConfig() {
        return mAdvertiseConfig;
    }

    public void setAdvertiseConfig(AdvertiseConfig mAdvertiseConfig) {
        this.mAdvertiseConfig = mAdvertiseConfig;
    }

    private boolean vtreport;
    private boolean has_adult;

    /**
     * The game data is stored before the null check, so passing null clears mGameData and returns
     * without reporting anything. SDK_CHANNEL 0 turns on rewards, certification and level
     * tracking.
     */
    public void setGameData(GameData gameData) {
        this.mGameData = gameData;
        int channel = Integer.parseInt((String) MainSDK.getGameConfig().get("SDK_CHANNEL"));

        if (gameData == null) {
            return;
        }

        // Types 1 and 2 both copy the server id into mGameParams, which unblocks paySys. Only type
        // 1 also sends enterRole.
        switch (mGameData.getDataType()) {
            case 1:
            case 2:
                setServerID(gameData.getServerid());
                if (gameData.getDataType() == 1) {
                    mMainModel.enterRole(mActivity, mGameData);
                }
                //不是第三方渠道,获取首充送的一些奖励
                if (channel == 0) {
                    rewardConfig();
                    // Its callback is what sets vtreport and starts the anti-addiction timer for
                    // this user.
                    getCertification();
                }
                mMainModel.enterdata(mActivity, mGameData, username);

                break;

            case 3:
                if (channel == 0) {
                    // Each configured level that the player's level reaches sets the red-packet
                    // flag and shows the red point. For example, thresholds "10" and "20" with
                    // level 15 match once, while level 25 matches twice and writes the same flag
                    // twice.
                    if (null != mRepackData && mRepackData.getLevel_config().size() > 0) {
                        for (int i = 0; i < mRepackData.getLevel_config().size(); i++) {
                            int level = Integer.parseInt(mRepackData.getLevel_config().get(i).getLevel());
                            if (Integer.parseInt(gameData.getLevel()) >= level) {
                                XPreferenceUtil.savePreference(mActivity, "is_new_red_packe", true);
                                FloatManager.getInstance(mActivity).showRedPoint();
                            }
                        }
                    }
                    mMainModel.enterLevel(mActivity, mGameData);
                }
                break;
        }

    }

    /**
     * vtreport is set from the config before the switch, so startAntiAddiction sees the current
     * value. Code 11 marks the user adult and reports online with no timer. Codes 10 and 9 start
     * the timer, and any other code does nothing.
     */
    private void getCertification() {
        getCertificationInfo(new CertificationInfoCallback() {
            @Override
            public void onResult(int code, int age, String msg) {
                mAge = age;
                if (mConfigInfo.getAnti_addiction_report_mock()) {
                    vtreport = true;
                } else {
                    vtreport = false;
                }
                LogUtil.d("spsdk==  upoffline vtreport== " + vtreport);
                switch (code) {
                    case 10://已实名
                        getInstance().is_real_auth = true;
                        startAntiAddiction();
                        break;
                    case 11://已成年
                        getInstance().is_real_auth = true;
                        uponline();
                        has_adult = true;
                        break;
                    case 9://未实名
                        getInstance().is_real_auth = false;
                        startAntiAddiction();//a:提交在线时长. b:定时器
                        break;
                }

            }
        });
    }

    /**
     * Only a result with status 0 is acted on. Reward status 1 shows the floating item, and any
     * other reward status clears the stored red-packet flag.
     */
    private void rewardConfig() {
        mMainModel.rewardConfig(mActivity, mGameData, new RewardCallback() {
            @Override
            public void onResult(RepackBean repackBean) {
                if (repackBean.getStatus() == 0) {
                    if (repackBean.getReward_status() == 1) {
                        FloatManager.getInstance(mActivity).showItem(true);
                    } else {
                        XPreferenceUtil.savePreference(mActivity, "is_new_red_packe", false);
                    }
                }
            }
        });

    }

    public void setRepackData(RepackData repackData) {
        this.mRepackData = repackData;
    }

    public RepackData getRepackData() {
        return mRepackData;
    }

    /**
     * The base H5 URL is assigned before Constant.updataUrl is called, so that call sees the new
     * base.
     */
    public void initUrl() {
        Constant.BASE_H5_URL = "https://h5.gamecenter.example";
        Constant.updataUrl();
    }

    /**
     * Checks game data, init and login in that order, showing a toast and returning at the first
     * one that fails. When real-name reporting is on outside review mode and the user is not
     * real-named, adult_verify_skip decides what happens: -1 pays, 0 offers a dialog that still
     * lets the player pay, 1 blocks payment. Any other value does nothing.
     */
    public void thirdPay(String priceStr, String proName, String extension) {
        if (null == mGameData) {
            ToastUtils.clientToastLong(mActivity, Tips.TIPS_ERR_PAY_NOT_GAMEPARAMS);
            return;
        }
        if (null == mGameParams) {
            ToastUtils.clientToastLong(mActivity, Tips.TIPS_ERR_PAY_NOT_INIT);
            return;
        }
        if (TextUtils.isEmpty(username)) {
            ToastUtils.clientToastLong(mActivity, Tips.TIPS_ERR_PAY_NOT_LOGIN);
            return;
        }
        if (!MainSDK.isReview && mConfigInfo.getAnti_addiction_report_mock() && !is_real_auth) {
            // 未实名弹窗

            final MainDialog dialog = new MainDialog(mActivity);
            dialog.setCancelIsGone(true);
            dialog.setTitleText("温馨提示");
            dialog.setTipText("根据国家相关规定,不可向未实名用户提供付费服务");
            dialog.setConfimText("实名认证");
            dialog.setOtherText("稍后认证");
            // A successful certification only sets is_real_auth. The payment is not resumed, so
            // the player has to start it again.
            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showCertification(new CertificationCallback() {

                        @Override
                        public void onResult(int status, String msg) {
                            if (status == 1) {
                                //实名成功回调
                                ToastUtils.clientToastLong(mActivity, "认证成功,您已可以进行付费");
                                is_real_auth = true;
                            }
                        }
                    });
                }
            });
            // The "later" button pays anyway. It is visible only in mode 0, where
            // setOhterIsGone(false) is called.
            dialog.setOnOhterListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    //正常支付
                    mMainModel.thirdPay(mActivity, mGameData, username, priceStr, proName, extension);
                    dialog.dismiss();
                }
            });
            int adult_verify_skip = mConfigInfo.getAdult_verify_skip();
            switch (adult_verify_skip) {
                case -1://不强制 正常支付
                    mMainModel.thirdPay(mActivity, mGameData, username, priceStr, proName, extension);

                    return;
                case 0://引导实名弹窗
                    dialog.setOhterIsGone(false);
                    dialog.show();
                    return;
                case 1://拦截支付   强制实名弹窗
                    dialog.setOhterIsGone(true);
                    dialog.setCanceledOnTouchOutside(false);
                    // Returning true consumes every key except search, including back, so the
                    // blocking dialog can only be left through its confirm button.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            //除搜索键外的按键都被拦截
                            return keyCode != KeyEvent.KEYCODE_SEARCH;
                        }
                    });
                    dialog.show();
                    return;
            }

        } else {
            // The user already counts as real-named here, or reporting is off, or the SDK is in
            // review mode. With reporting on, the server is asked again, this time with the price.
            if (mConfigInfo.getAnti_addiction_report_mock()) {
                mMainModel.getCertificationInfo(priceStr, new CertificationInfoCallback() {


                    public void onResult(int code, int age, String msg) {
                        switch (code) {
                            // The dialog shows the server's message. Its confirm button pays only
                            // when adult_verify_skip is 0; in mode 1 it just dismisses. Mode -1
                            // pays without showing a dialog.
                            case 9://未实名
                                final MainDialog dialog = new MainDialog(mActivity);
                                dialog.setCancelIsGone(true);
                                dialog.setTitleText("温馨提示");
                                dialog.setTipText(msg);
                                dialog.setConfimText("确定");
                                dialog.setOtherText("确定");
                                dialog.setOhterIsGone(true);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        //除搜索键外的按键都被拦截
                                        return keyCode != KeyEvent.KEYCODE_SEARCH;
                                    }
                                });

                                //强制实名支付开关
                                final int adult_verify_skip = mConfigInfo.getAdult_verify_skip();
                                dialog.setOnConfirmListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        if (adult_verify_skip == 0) {//强制实名支付关 直接支付
                                            mMainModel.thirdPay(mActivity, mGameData, username, priceStr, proName, extension);
                                        }
                                    }
                                });
                                switch (adult_verify_skip) {
                                    case -1://不强制 正常支付
                                        mMainModel.thirdPay(mActivity, mGameData, username, priceStr, proName, extension);
                                        return;
                                    case 0://引导实名弹窗
                                        dialog.show();
                                        return;
                                    case 1://拦截支付   强制实名弹窗
                                        dialog.show();
                                        return;
                                }
                                break;
                            // Real-named (10) and adult (11) users go straight to payment. Any
                            // other code neither pays nor shows anything.
                            case 10://已实名
                                mMainModel.thirdPay(mActivity, mGameData, username, priceStr, proName, extension);
                                break;
                            case 11://已成年
                                mMainModel.thirdPay(mActivity, mGameData, username, priceStr, proName, extension);
                                break;
                        }
                    }
                });

            } else {
                mMainModel.thirdPay(mActivity, mGameData, username, priceStr, proName, extension);
            }
        }
    }

    /**
     * 弹出实名认证
     */
    public void showCertification(CertificationCallback callback) {
        // When the user is already real-named, only a toast is shown and the callback is never
        // invoked.
        if (is_real_auth) {
            ToastUtils.toastLong(mActivity, "您已实名认证!");
        } else {
            AccSecurityDialog dialog = new AccSecurityDialog(mActivity);
            dialog.setCertificationCallback(callback);
            dialog.show();
        }
    }

    /**
     * 获取是否实名
     */
    public void getCertificationInfo(CertificationInfoCallback callback) {
        mMainModel.getCertificationInfo(callback);
    }


    /**
     * 退出确认弹窗
     *
     * @param exitListener
     */
    public void exit(ExitListener exitListener) {
        // Uses the configured quit text and the string resource for the button when quit text is
        // set, and fixed texts otherwise. The cancel and other buttons both report 404. Confirm
        // clears the floating view and reports 1.
        final MainDialog dialog = new MainDialog(mActivity);
        dialog.setCancelIsGone(true);
        dialog.setTitleText("退出");
        String quit_copywriting = mConfigInfo.getQuit_copywriting();
        if (TextUtils.isEmpty(quit_copywriting)) {
            dialog.setTipText("您累了么,是否要退出游戏休息一下?");
            dialog.setCancelText("继续游玩");
            dialog.setOtherText("继续游玩");
            dialog.setConfimText("休息一下");
        } else {
            dialog.setTipText(quit_copywriting);
            dialog.setCancelText("取消");
            dialog.setOtherText("取消");
            dialog.setConfimText(mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_btn_assign")));
        }

        dialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(404, "继续游戏");
                }
            }
        });
        dialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(404, "继续游戏");
                }
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatManager.getInstance(mActivity).clean();
                dialog.dismiss();
                if (exitListener != null) {
                    exitListener.onExit(1, "游戏正在退出");
                }
            }
        });
        // Not cancelable, so back presses and outside taps do not close it and the listener always
        // gets one of the button results.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Callback for the payment-switch request. reqPayOrder and channelPayOrder store the code in
     * payStatus.
     */
    public interface PaySysResult {
        public void onResult(int code);
    }

    public GameParams getGameParams() {
        return mGameParams;
    }

    public GameData getGameData() {
        return mGameData;
    }

    public boolean isVirtualDevices() {
        return isVirtualDevices;
    }

    public boolean isSupportH5() {
        return isSupportH5;
    }

    public String getUsername() {
        return username;
    }

    public void setCpParams(CPParams cpParams) {
        mCpParams = cpParams;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setIsPay(boolean isPay) {
        this.isPay = isPay;
    }

    /**
     * Replaces the "-1" placeholders set by init. Does nothing when init has not created
     * mGameParams.
     */
    private void setServerID(String serverid) {
        if (null != mGameParams) {
            mGameParams.setDeveloperServer(serverid);
            mGameParams.set_server(serverid);
        }
    }

    public int getIsHoliday() {
        return is_holiday;
    }

    public String getCurrentDate() {
        return current_date;
    }

    public void setIs_holiday(int is_holiday) {
        this.is_holiday = is_holiday;
    }

    public int getAge() {
        return mAge;
    }


    public void setAge(int age) {
        this.mAge = age;
    }

    public void setCurrent_date(String date) {
        current_date = date;
    }

    /**
     * Forwards the file-selection result as a broadcast. For request code 618, result code 2 or 3
     * carries a JSON login result that is parsed with Gson. Any other combination is ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (requestCode == 51426) {
            Intent intent = new Intent();
            intent.setAction("action_js_callback_result");
            intent.putExtra("type", "file_select");
            intent.putExtra("resultCode", resultCode);
            intent.putExtra("data", data);
            mActivity.sendBroadcast(intent);

        } else if (requestCode == 618 && resultCode == 2) { //微信第三方登录
            // The Gson-parsed result must carry a user object. Its phone and id card are saved
            // before the login result is delivered.
            String LoginResult = data.getStringExtra("LoginResult");
            Gson gson = new Gson();
            LoginUserInfo result = gson.fromJson(LoginResult, LoginUserInfo.class);
            // When no login listener is registered, nothing happens: the dialog stays open and no
            // preferences are written.
            if (null != mLoginListener) {
                if (result.getStatus() == 0) {
                    if (null != mSPLoginDialog && mSPLoginDialog.isShowing()) {
                        mSPLoginDialog.dismiss();
                    }
                    String mobile = result.getUser().getPhone();
                    String id_card = result.getUser().getId_card();
                    XPreferenceUtil.savePreference(mActivity, "phone", mobile);
                    XPreferenceUtil.savePreference(mActivity, "id_card", id_card);
                    XPreferenceUtil.savePreference(mActivity, "iscodelogin", false);
                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(result.getStatus());
                    loginResult.setUsername(result.getUser().getUsername());
                    loginResult.setSession_id(result.getSession_id());
                    loginResult.setToken(result.getUser().getToken());
                    loginResult.setMsg(result.getMsg());
                    loginResult.setTimestamp(result.getTimestamp());
                    // The listener gets the result before the last-login username and timestamp
                    // are saved.
                    mLoginListener.onSuccess(1, loginResult);
                    XPreferenceUtil.savePreference(mActivity, "WX_LAST_LOGIN_USERNAME", result.getUser().getUsername());//微信最后登录的值
                    XPreferenceUtil.savePreference(mActivity, "LAST_LOGIN_USERNAME", result.getUser().getUsername());//最后登录的值
                    XPreferenceUtil.savePreference(mActivity, "LAST_LOGIN_TIMESTAMP", System.currentTimeMillis());
                } else {
                    ToastUtils.toastLong(mActivity, result.getMsg());
                }
            }
            return;
        } else if (requestCode == 618 && resultCode == 3) { //QQ第三方登录
            // Same handling as result code 2, except that the per-provider username is saved under
            // its own preference key.
            String LoginResult = data.getStringExtra("LoginResult");
            Gson gson = new Gson();
            LoginUserInfo result = gson.fromJson(LoginResult, LoginUserInfo.class);
            if (null != mLoginListener) {
                if (result.getStatus() == 0) {
                    if (null != mSPLoginDialog && mSPLoginDialog.isShowing()) {
                        mSPLoginDialog.dismiss();
                    }
                    String mobile = result.getUser().getPhone();
                    String id_card = result.getUser().getId_card();
                    XPreferenceUtil.savePreference(mActivity, "phone", mobile);
                    XPreferenceUtil.savePreference(mActivity, "id_card", id_card);
                    XPreferenceUtil.savePreference(mActivity, "iscodelogin", false);
                    LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(result.getStatus());
                    loginResult.setUsername(result.getUser().getUsername());
                    loginResult.setSession_id(result.getSession_id());
                    loginResult.setToken(result.getUser().getToken());
                    loginResult.setMsg(result.getMsg());
                    loginResult.setTimestamp(result.getTimestamp());
                    mLoginListener.onSuccess(1, loginResult);
                    XPreferenceUtil.savePreference(mActivity, "QQ_LAST_LOGIN_USERNAME", result.getUser().getUsername());//QQ最后登录的值
                    XPreferenceUtil.savePreference(mActivity, "LAST_LOGIN_USERNAME", result.getUser().getUsername());//最后登录的值
                    XPreferenceUtil.savePreference(mActivity, "LAST_LOGIN_TIMESTAMP", System.currentTimeMillis());
                } else {
                    ToastUtils.toastLong(mActivity, result.getMsg());
                }
            }
            return;
        }
    }

    public void onStart(Activity activity) {

    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {

    }

    /**
     * Lifecycle calls only forward to AdSystem. onStart, onStop and onRestart have no body.
     */
    public void onResume(Activity activity) {
        AdSystem.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        AdSystem.getInstance().onPause(activity);
    }

    /**
     * Unregisters the receiver and sets the field to null, so a second onDestroy skips
     * unregisterReceiver, which would throw for a receiver that is no longer registered.
     */
    public void onDestroy(Activity activity) {
        AdSystem.getInstance().onDestroy(activity);
        cancelTimer();
        if (mTencentADReceiver != null) {
            activity.unregisterReceiver(mTencentADReceiver);
            mTencentADReceiver = null;
        }
    }


    /**
     * A non-static inner class, so it reads and writes this singleton's order cache and activity
     * directly.
     */
    public class SPADReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String ad_type = intent.getStringExtra("ad_type");
            String ad_params = intent.getStringExtra("ad_params");
            // Any exception is swallowed, including a missing or malformed ad_params, a missing
            // username or an unparsable amount, and the broadcast is then dropped with no report.
            try {
                JSONObject jsonObject = new JSONObject(ad_params);
                if ("ad_register".equals(ad_type)) {
                    AdSystem.getInstance().upRegister(ad_type, jsonObject.getString("username"), true);
                } else if ("ad_purchase".equals(ad_type)) {
                    dataPush(jsonObject);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Example: order A at t=0 is reported and cached. A repeat at 20 s is skipped. A repeat at
         * 45 s is reported again, but the cached time stays 0, so every later repeat counts as
         * more than 30 s old.
         */
        private void dataPush(JSONObject jsonObject) throws JSONException {
            String orderId = jsonObject.optString("order_id");

            // Rebuilds the cache if it is null, so the get and put below always have a map.
            if (mOrderCache == null)
                mOrderCache = new HashMap<>();

            long time = System.currentTimeMillis();
            Long historyTime = mOrderCache.get(orderId);
            if (historyTime == null) {
                mOrderCache.put(orderId, time);
                uploadPayInfo(jsonObject);
                Log.i(Constant.TAG, "初次上报成功");
            } else if (time - historyTime > 30000) {
                uploadPayInfo(jsonObject);
                Log.i(Constant.TAG, "30秒后重新上报成功");
            }

            // Once a 31st order id is added, the whole cache is cleared, so any order seen before
            // that can be reported again.
            if (mOrderCache.size() > 30) {    //提供30个订单缓存
                mOrderCache.clear();
                Log.i(Constant.TAG, "上报订单号缓存到达上限,将清空订单缓存");
            }
        }

        /**
         * An empty or missing amount makes parseDouble throw before anything is sent. first_pay is
         * reported to AdSystem only when send is also true.
         */
        private void uploadPayInfo(JSONObject jsonObject) throws JSONException {
            double amount = Double.parseDouble(jsonObject.optString("amount"));
            boolean send = jsonObject.optBoolean("send");
            boolean first_pay = jsonObject.optBoolean("first_pay");
            String order_id = jsonObject.optString("order_id");

            OkHttpParams okHttpParams1 = new OkHttpParams();
            okHttpParams1.put("username", MasterAPI.getInstance().getUsername());
            okHttpParams1.put("channel", MasterAPI.getInstance().getGameParams().getReferer());
            okHttpParams1.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
            okHttpParams1.put("order_id", order_id);
            okHttpParams1.put("amount", amount);
            okHttpParams1.put("device_imei", MasterAPI.getInstance().getGameParams().getDevice_imei());
            // The POST is asynchronous. The AdSystem reports below run without waiting for its
            // result.
            OkHttp.getInstance(mActivity).post(Constant.WEBSOCKET_PAYMSG_URL, okHttpParams1, false, new OKHttpCallback() {
                @Override
                public void onSuccess(String result, Object data) {
                    Log.i("SPSDK", "回传成功");
                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            });
            // The status and message are added to the same JSON object after the POST call, before
            // it is passed to AdSystem.
            jsonObject.put("status", 1);
            jsonObject.put("msg", "支付成功");
            if (send) {
                AdSystem.getInstance().upPay(amount, jsonObject);
                if (first_pay) {
                    AdSystem.getInstance().upFirstPay(amount, jsonObject);
                }
            }
        }
    }


    /**
     * Needs mGameParams from init. Only a notice whose status is 1 is shown, and it is posted to
     * the UI thread before any views are touched.
     */
    public void startScrollText() {
        OkHttpParams okHttpParams = new OkHttpParams();
        okHttpParams.put("game_id", mGameParams.getGameId());
        okHttpParams.put("version", SDKManagerUtils.getVersionName(mActivity));
        okHttpParams.put("json", 1);
        OkHttp.getInstance(mActivity).post(Constant.SCROLL_TEXT_URL, okHttpParams, new OKHttpCallback<Notice>() {
            @Override
            public void onSuccess(String result, final Notice data) {
                if (data.getData() == null) {
                    return;
                }
                if (data.getData().getStatus() == 1) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showScrollText(data.getData());
                        }
                    });
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    private WindowManager mManager;

    /**
     * Times are in epoch seconds. Example: start 1000, end 1600, now 1300 gives duration 300, so
     * the marquee is removed after 300 s. Outside [start, end) nothing is shown.
     */
    public void showScrollText(final Notice.DataBean dataBean) {

        long current = System.currentTimeMillis() / 1000;
        long duration = dataBean.getEnd_time() - current;
        if (current < dataBean.getStart_time() || current >= dataBean.getEnd_time()) {
            //不在当前公告的时间段
            return;
        }
        switch (dataBean.getType()) {
            /*公告类型: 1滚动 2弹窗*/
            case 1:
                final View marqueeLayout = View.inflate(mActivity, XResourceUtil.getLayoutId(mActivity, "sp_marquee_text_layout"), null);
                final MarqueeTextView scrollTextView = (MarqueeTextView) marqueeLayout.findViewById(XResourceUtil.getId(mActivity, "auto_scroll_text"));
                final LinearLayout gotoWebview = (LinearLayout) marqueeLayout.findViewById(XResourceUtil.getId(mActivity, "goto_webview"));
                final ImageView cancelBtn = (ImageView) marqueeLayout.findViewById(XResourceUtil.getId(mActivity, "close_marquee"));

                // Hides the link area as soon as scrolling starts.
                scrollTextView.setMarqueeScrollListener(new MarqueeTextView.MarqueeScrollListener() {
                    @Override
                    public void onScrollStatus(boolean isStop) {
                        if (!isStop) {
                            gotoWebview.setVisibility(View.GONE);
                        }
                    }
                });
                scrollTextView.setText(dataBean.getNotice());
                scrollTextView.setCircleTimes(5);
                scrollTextView.setSpeed(80);
                scrollTextView.startScrollShow();
                scrollTextView.run();

                gotoWebview.setOnClickListener(new View.OnClickListener() {//点击跑马灯，跳转指定内容调整页面
                    @Override
                    public void onClick(View v) {
                        final String scroll_url = dataBean.getLink();
                        XCommUtil.startWebViewActivity(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity, "title_bulletin")), scroll_url, SPWebviewActivity.class);
                    }
                });
                // After a manual close the view has no parent, and onFinish checks for that before
                // removing it, so it is never removed twice.
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoWebview.setVisibility(View.GONE);
                        //将跑马灯关闭后，不显示
                        mManager.removeView(marqueeLayout);
                    }
                });

                // Kept in a field that the close and finish callbacks read. A later marquee
                // replaces it.
                mManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
                /*
                40 = FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL
                FLAG_NOT_FOCUSABLE表示在这个Window期间不会需要获取焦点，
                所以用户不能向这个window 发送key和arbitrary pointer 事件，
                而是只能由下一个可获取焦点的窗口接受这些事件。
                FLAG_NOT_TOUCH_MODAL表示对这一个窗口外任何区域的触摸事件都将由后面的window获得。
                */
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        99, 40, PixelFormat.TRANSLUCENT);  //设置必要的属性

                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                //放在顶部正中间
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

                mManager.addView(marqueeLayout, params);
                //公告结束时自动关闭跑马灯
                new CountDownTimer(duration * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        gotoWebview.setVisibility(View.GONE);
                        //用户已手动关闭时不再移除
                        if (marqueeLayout.getParent() != null) {
                            mManager.removeView(marqueeLayout);
                        }
                    }
                }.start();
                break;
            // Shows only the confirm button, which opens the notice link. Because the dialog is
            // cancelable, back closes it without opening anything.
            case 2:

                final MainDialog dialog = new MainDialog(mActivity);
                dialog.setCancelIsGone(true);
                dialog.setOhterIsGone(true);
                dialog.setTipText(dataBean.getNotice());
                dialog.setTitleText("公告");
                dialog.setConfimText("查看详情");
                dialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String dialog_url = dataBean.getLink();
                        XCommUtil.startWebViewActivity(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity, "title_bulletin")), dialog_url, SPWebviewActivity.class);
                        dialog.dismiss();
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
                break;

            // Type 3 shows nothing.
            case 3:
                break;
        }

    }

    public int getObtainedStatus() {
        return obtainedStatus;
    }

    public int getNativeStatus() {
        return nativeStatus;
    }

    /*
    * 验证服务器的登录session
    * */
    public void verificationLogin(CPParams cpParams, LoginCallback loginCallback) {
        mCpParams = cpParams;
        mMainModel.verificationLogin(mActivity, cpParams, mGameParams.getReferer(), loginCallback);
    }

    /*
    * 根据渠道登录后返回的信息登录平台
    * */
    public void platformLogin(CPParams cpParams, LoginCallback loginCallback) {
        mCpParams = cpParams;
        mMainModel.platformLogin(mActivity, cpParams, mGameParams.getReferer(), loginCallback);

    }


    /**
     * Overload that passes null CP params down to the main reqPayOrder.
     */
    public void reqPayOrder(String amount, String extension, String product_id, String product_name, PayCallback payCallback) {
        reqPayOrder(amount, extension, product_id, product_name, null, payCallback);

    }

    /**
     * Overload that passes null CP params down to the main channelPayOrder.
     */
    public void channelPayOrder(String amount, String extension, String product_id, String product_name, String role_name, String session_id, PayCallback payCallback) {
        channelPayOrder(amount, extension, product_id, product_name, role_name, session_id, null, payCallback);

    }

    /**
     * The order is placed only after the payment switch answers. If a paySys check fails, the
     * callback never runs and payCallback is not called.
     */
    public void reqPayOrder(final String amount, final String extension, final String product_id, final String product_name, final CPParams cpParams, final PayCallback payCallback) {
        //请求支付开关
        paySys(new PaySysResult() {
            @Override
            public void onResult(int code) {
                payStatus = code;
                updatePayInfo(amount, extension, product_id, product_name, cpParams, payCallback);
            }
        });

    }

    /**
     * Same as reqPayOrder, but also carries role name and session id through to
     * MainModel.channelPayOrder.
     */
    public void channelPayOrder(final String amount, final String extension, final String product_id, final String product_name, final String role_name, final String session_id, final CPParams cpParams, final PayCallback payCallback) {
        paySys(new PaySysResult() {
            @Override
            public void onResult(int code) {
                payStatus = code;
                channelPayInfo(amount, extension, product_id, product_name, role_name, session_id, cpParams, payCallback);
            }
        });
    }

    /**
     * A missing init throws RuntimeException. Missing CP params or a server id still "-1" only
     * show a toast and return, so the switch request is never sent.
     */
    public void paySys(PaySysResult paySysResult) {
        if (null == mGameParams) {
            ToastUtils.clientToastShort(mActivity, Tips.TIPS_ERR_NOT_INIT);
            throw new RuntimeException("请初始化SDK");
        }
        if (null == mCpParams || TextUtils.isEmpty(mCpParams.getCpName())) {
            ToastUtils.clientToastShort(mActivity, Tips.TIPS_ERR_NOT_PARAMS);
            return;
        }
        if (TextUtils.isEmpty(mGameParams.get_server()) || "-1".equals(mGameParams.get_server())) {
            ToastUtils.clientToastShort(mActivity, Tips.TIPS_ERR_NOT_GAMEPARAMS);
            return;
        }
        mMainModel.paySys(mActivity, paySysResult);
    }

    /**
     * Requires a username. Payment switch 0 uses channel payment with the stored CP name and data;
     * otherwise thirdPay runs, which takes only the amount, product name and extension.
     */
    private void updatePayInfo(String amount, String extension, String product_id, String product_name, CPParams cpParams, PayCallback payCallback) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.clientToastLong(mActivity, Tips.TIPS_ERR_PAY_NOT_LOGIN);
            return;
        }
        if (payStatus == 0) {//渠道支付
            mMainModel.channelPay(mActivity, amount, extension, product_id, product_name, cpParams, mCpParams.getCpName(), mCpParams.getCPData(), username, mGameParams.get_server(), payCallback);
        } else {
            thirdPay(amount, product_name, extension);
        }
    }

    /**
     * Same routing as updatePayInfo, with role name and session id passed through on the channel
     * path.
     */
    private void channelPayInfo(String amount, String extension, String product_id, String product_name, String role_name, String session_id, CPParams cpParams, PayCallback payCallback) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.clientToastLong(mActivity, Tips.TIPS_ERR_PAY_NOT_LOGIN);
            return;
        }
        if (payStatus == 0) {//渠道支付
            mMainModel.channelPayOrder(mActivity, amount, extension, product_id, product_name, role_name, session_id, cpParams, mCpParams.getCpName(), mCpParams.getCPData(), username, mGameParams.get_server(), payCallback);
        } else {
            thirdPay(amount, product_name, extension);
        }
    }


    /**
     * A missing file leaves mLoginSys unchanged. Malformed JSON is logged and ignored. A file
     * without "status" sets it to 0, because optInt returns 0 by default.
     */
    public void updateLoginSys() {
        String filePath = FileManagerUtils.BASE_FILE_PATH + "/sp_" + mGameParams.getGameId() + "_login_sys.json";
        if (FileManagerUtils.exists(filePath)) {
            String json = FileManagerUtils.readFile(filePath);
            try {
                JSONObject jsonObject = new JSONObject(json);
                mLoginSys = jsonObject.optInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //检查更新
    public void updataApk() {
        if (null != mMainModel) {
            try {
                mMainModel.requestVersionInfo(mActivity, mConfigInfo.getDownload_url());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports online if a stored record has not yet been reported offline. With vtreport, it draws
     * a random offline point. Then it reschedules the counting timer, except for channel 1 when
     * getLoginSys is 0.
     */
    public void startAntiAddiction() {
        try {
            AntiAddiction mAntiAddiction = CommonUtil.getAntiAddiction(username);
            if (mAntiAddiction != null && !mAntiAddiction.getIs_upoffline()) { //尚未上报下线,则上报上线
                uponline();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (vtreport) {
            // nextInt(90)+90 gives 90 to 179 minutes (5400 to 10740 s); nextInt(30)+60 gives 60 to
            // 89 minutes (3600 to 5340 s).
            if (is_holiday == 1) {
                //如果是节假日，随机下线时间为：    90--180 分钟
                offlineTime = (new Random().nextInt(90) + 90) * 60;
            } else {
                //如果是工作日，随机下线时间为：   60--90 分钟  1--1.5小时
                offlineTime = (new Random().nextInt(30) + 60) * 60;
            }
            LogUtil.d(Constant.TAG, "spsdk offlinetime==" + offlineTime);
        }


        int channel = Integer.parseInt((String) MainSDK.getGameConfig().get("SDK_CHANNEL"));
        if (channel == 1 && getLoginSys() == 0) {
            return;
        }
        // Reuses a live Timer but cancels its old task, so only one counting task runs at a time.
        if (null == mTimer) {
            mTimer = new Timer();
        } else {
            timerTask.cancel();     //如果Timer类已经启动，则下次启动需要首先关闭TimerTask任务
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                timerRun();
            }
        };

        // With litmitTimes 3, the first tick comes after 1 s and the rest every 3000 ms. timerRun
        // adds the same 3 seconds per tick, so both uses must stay equal.
        int DEFAULT_LIMITEDTIME = 1000 * litmitTimes;
        mTimer.schedule(timerTask, 1 * 1000, DEFAULT_LIMITEDTIME);
    }

    /**
     * Runs on the Timer's thread. Each tick adds litmitTimes seconds to today's stored online
     * time, then checks the night window, the daily limit and the random offline point, in that
     * order.
     */
    private void timerRun() {
        if (TextUtils.isEmpty(current_date)) { //防止内部崩溃
            current_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        }
        AntiAddiction mAntiAddiction = null;
        // If the lookup fails, the table is created if missing and the lookup is retried once.
        try {
            mAntiAddiction = CommonUtil.getAntiAddiction(username);
        } catch (Exception e) {
            AntiAddictionDao.createTable(CommonUtil.getDaoSession().getDatabase(), true);
            mAntiAddiction = CommonUtil.getAntiAddiction(username);
        }
        long DEFAULT_LIMITEDTIME = litmitTimes;

        // A user with no record gets a new one starting at litmitTimes seconds, and no limit
        // checks run on that tick.
        if (mAntiAddiction == null) {
            mAntiAddiction = new AntiAddiction();
            mAntiAddiction.setUsername(username);
            mAntiAddiction.setOnline_date(current_date);
            mAntiAddiction.setOnline_time(DEFAULT_LIMITEDTIME);
            mAntiAddiction.setIs_upoffline(false);
        } else {
            LogUtil.d("upoffline==" + mAntiAddiction.getIs_upoffline());

            boolean isOnlineExist = true;
            String onlineDate = mAntiAddiction.getOnline_date();
            // A new day resets the time, the tip flag and the offline flag. isOnlineExist turns
            // false, which skips the daily-limit check on this tick.
            if (TextUtils.isEmpty(onlineDate) || !current_date.equals(onlineDate)) {
                isOnlineExist = false;
                onlineDate = current_date;
                mAntiAddiction.setOnline_date(onlineDate);
                mAntiAddiction.setOnline_time(DEFAULT_LIMITEDTIME);
                mAntiAddiction.setIs_tip(false);
                mAntiAddiction.setIs_upoffline(false);
            }

            // Example: 5397 s stored plus 3 gives 5400, which reaches the 1.5-hour weekday limit.
            long delta = mAntiAddiction.getOnline_time() + DEFAULT_LIMITEDTIME;
            mAntiAddiction.setOnline_time(delta);
            strlog = "";
            strlog = "在线时间: " + delta + "    在线日期: " + current_date + "\n" +
                    "    随机时间节点: " + offlineTime + " / " + getLimited_time() + "\n";
            Log.i(Constant.TAG, "在线时间: " + delta + "    在线日期: " + current_date + "");


            login_verify_start = getInstance().getConfigInfo().getLogin_verify_start();
            login_verify_end = getInstance().getConfigInfo().getLogin_verify_end();
            // An empty config falls back to a 22:00 to 8:00 window.
            if (TextUtils.isEmpty(login_verify_start)) login_verify_start = "22:00";
            if (TextUtils.isEmpty(login_verify_end)) login_verify_end = "8:00";
            // Inside the window, it reports offline once, shows the night dialog unless the player
            // already acknowledged one, and stops the timer. Returning here skips the final save,
            // so the record is saved only by upOffLine.
            if (TimeUtils.isCurrentInTimeScope(login_verify_start, login_verify_end)) { //游戏处于时间段内
                Log.i(Constant.TAG, "处于时间段:--==内 " );
                if (!mAntiAddiction.getIs_upoffline()) {
                    upOffLine(mAntiAddiction, true);
                    strlog += "\b已上报下线数据";
                }
                if (!is_verify_skip) {
                    verifySkip(mAntiAddiction);
                }
                cancelTimer();
                strlog += "\n处于早8:00--晚上22:00之内时间段外:";
                return;
            }
            Log.i(Constant.TAG,"处于早8:00--晚上22:00之内时间段外: " );
            strlog += "\n处于早8:00--晚上22:00之内时间段外:";

            long limited_time = getLimited_time();
            // Fires once per day: only for a record already dated today, at or over the limit, and
            // not yet tipped. It stops the timer, but the save below still runs.
            if (isOnlineExist && delta >= limited_time && !mAntiAddiction.isIs_tip()) {
                if (!mAntiAddiction.getIs_upoffline()) {
                    upOffLine(mAntiAddiction, true);
                }
                if (!is_verify_skip) {
                    verifyOnline(mAntiAddiction, false);
                }
                cancelTimer();
            }

            //如果触发上下线规则，判断上下线状态
            if (vtreport && delta >= offlineTime && !mAntiAddiction.getIs_upoffline()) {
                upOffLine(mAntiAddiction, true);
                strlog += "\b已上报下线数据";
            }
        }
        CommonUtil.saveAntiAddiction(mAntiAddiction);
    }

    /**
     * In seconds: 10800 on holidays, 5400 otherwise. verifyOnline's "3" and "1.5" hour texts match
     * these values.
     */
    private long getLimited_time() {
        //节假日3小时，工作日1.5小时
        return is_holiday == 1 ? 3 * 60 * 60 : (3 * 60 * 60) / 2;
    }

    /**
     * Saves the flag when a record exists, and sends the offline report even when it is null.
     */
    private void upOffLine(AntiAddiction antiAddiction, boolean isUpOffline) {
        if (antiAddiction != null) {
            antiAddiction.setIs_upoffline(isUpOffline);
            CommonUtil.saveAntiAddiction(antiAddiction);
        }

        doUpOffline();
    }

    private void uponline() {
        LogUtil.d("upoffline==已上报 上线行为数据了");
        mMainModel.uponline();
    }

    private void doUpOffline() {
        LogUtil.d("upoffline==已上报 下线数据了");
        mMainModel.upoffline();
    }

    /**
     * 在线时长验证
     */
    private void verifyOnline(AntiAddiction antiAddiction, Boolean is_logout) {
        int adult_verify_skip = mConfigInfo.getAdult_verify_skip();
        if (adult_verify_skip == 0) {
            if (is_real_auth) {
                String tip = "根据国家相关规定，未成年用户每日游戏时间不得超过" + (is_holiday == 1 ? "3" : "1.5") + "小时";
                showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "确定", "", false);
            } else {
                String tip = "根据国家相关规定，未实名用户每日游戏时间不得超过" + (is_holiday == 1 ? "3" : "1.5") + "小时";
                showVerifySkip(antiAddiction, adult_verify_skip, false, true, tip, "稍后认证", "实名认证", false);
            }
        } else if (adult_verify_skip == 1) {
            if (is_real_auth) {
                String tip = "根据国家相关规定，未成年用户每日游戏时间不得超过" + (is_holiday == 1 ? "3" : "1.5") + "小时";
                showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "确定", "", true);
            } else {
                String tip = "根据国家相关规定，未实名用户每日游戏时间不得超过" + (is_holiday == 1 ? "3" : "1.5") + "小时";
                showVerifySkip(antiAddiction, adult_verify_skip, false, true, tip, "稍后认证", "实名认证", true);
            }
        }

    }

    /**
     * 夜间限制时段提示弹窗
     */
    private void verifySkip(AntiAddiction antiAddiction) {
        int adult_verify_skip = mConfigInfo.getAdult_verify_skip();
        if (adult_verify_skip == 0) {
            if (is_real_auth) {
                String tip = "根据国家相关规定,每日22:00至次日8:00未成年的用户不可登录游戏";
                showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "确定", "", false);
            } else {
                String tip = "根据国家相关规定,每日22:00至次日8:00未实名的用户不可登录游戏";
                showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "确定", "", false);
            }
        } else if (adult_verify_skip == 1) {
            if (is_real_auth) {
                String tip = "根据国家相关规定,每日22:00至次日8:00未成年的用户不可登录游戏";
                showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "确定", "", true);
            } else {
                String tip = "根据国家相关规定,每日22:00至次日8:00未实名的用户不可登录游戏";
                showVerifySkip(antiAddiction, adult_verify_skip, true, true, tip, "确定", "", true);
            }
        }

    }

    /**
     * Builds the dialog on the UI thread and returns if it is already showing. is_tip is set at
     * once on the calling thread, before the dialog appears, so timerRun's save at the end of the
     * tick stores it.
     */
    private void showVerifySkip(final AntiAddiction antiAddiction, final int adult_verify_skip, final boolean btnOhterIsGone, final boolean btnCancelIsGone, final String tip, final String btnConfimTip, final String btnOhterTip, final boolean is_logout) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialogForceLogout == null) {
                    dialogForceLogout = new MainDialog(mActivity);
                } else if (dialogForceLogout.isShowing()) {
                    return;
                }

                dialogForceLogout.setCancelIsGone(btnCancelIsGone);
                dialogForceLogout.setOhterIsGone(btnOhterIsGone);
                dialogForceLogout.setTitleText("温馨提示");
                dialogForceLogout.setConfimText(btnConfimTip);
                dialogForceLogout.setOtherText(btnOhterTip);
                dialogForceLogout.setTipText(tip);
                dialogForceLogout.setOnConfirmListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // In acknowledge mode, is_verify_skip stops later dialogs. Without
                        // vtreport an offline report is sent, and the timer stops. In logout mode,
                        // MainController's logout runs.
                        if (!is_logout) {
                            is_verify_skip = true;
                            dialogForceLogout.dismiss();
                            if (!vtreport) { //非单次上下线记录
                                AntiAddiction mAntiAddiction = CommonUtil.getAntiAddiction(username);
                                upOffLine(mAntiAddiction, true);
                            }
                            cancelTimer();
                        } else {
                            dialogForceLogout.dismiss();
                            MainController.getInstance().logout();
                        }
                    }
                });
                dialogForceLogout.setOnOhterListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // For real-named users this button logs out. Otherwise it opens
                        // certification: success dismisses the dialog, while closing certification
                        // (404) dismisses it only outside mode 1, so forced mode stays blocking.
                        if (is_real_auth) {//已实名未成年
                            dialogForceLogout.dismiss();
                            MainController.getInstance().logout();
                        } else {//未实名
                            showCertification(new CertificationCallback() {

                                @Override
                                public void onResult(int status, String msg) {
                                    switch (status) {
                                        case 1://实名成功
                                            ToastUtils.toastLong(mActivity, "认证成功");
                                            dialogForceLogout.dismiss();
                                            break;
                                        case 404://关闭
                                            if (adult_verify_skip != 1)
                                                dialogForceLogout.dismiss();
                                            break;
                                    }

                                }
                            });
                        }
                    }
                });
                // Consumes every key except search, so back cannot close the limit dialog.
                dialogForceLogout.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        //除搜索键外的按键都被拦截
                        return keyCode != KeyEvent.KEYCODE_SEARCH;
                    }
                });

                dialogForceLogout.show();

            }
        });
        antiAddiction.setIs_tip(true);
    }


    /**
     * Null whenever no counting is active. startAntiAddiction creates it and cancelTimer clears
     * it.
     */
    public Timer mTimer;
    private TimerTask timerTask;
    private String login_verify_start;
    private String login_verify_end;
    /**
     * Status text rebuilt on each counted tick with the online time, date, random point and limit.
     */
    public String strlog;

    /**
     * 防沉迷
     */
    private long offlineTime = 0;
    int litmitTimes = 3;

    /**
     * Creates an empty order on first access, so callers never receive null.
     */
    public PayOrder getPayOrder() {
        if (mPayOrder == null) {
            mPayOrder = new PayOrder();
        }
        return mPayOrder;
    }


    /**
     * Review mode always returns obtainedStatus. Otherwise a non-zero obtainedStatus wins, and the
     * file value is used only when it is 0. Example: obtainedStatus 0 and mLoginSys 1 returns 1.
     */
    public int getLoginSys() {
        if (MainSDK.isReview)
            return obtainedStatus;
        return obtainedStatus == 0 ? mLoginSys : obtainedStatus;
    }

    public int isADConfig = 0;
    /**
     * Reset to -1 by logout.
     */
    public int  loginState = -1;  //-1 默认状态 未验证结果
    /**
     * Set true when the player acknowledges a non-logout limit dialog, and suppresses every later
     * verify dialog. logout does not clear it.
     */
    public boolean is_verify_skip = false;
    /**
     * Registered in init and unregistered in onDestroy.
     */
    private SPADReceiver mTencentADReceiver;
}
