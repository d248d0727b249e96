/*
 * Connects the game to the SDK server. Almost every public method follows the same steps: build
 * signed parameters with ParamsGenerate, wrap them as the single "data" form field, post them
 * through the shared OkHttp instance to the prefix of Constant.BASE_URL, and then turn the JSON
 * reply into state on the MasterAPI singleton, saved preferences, broadcasts, toasts or caller
 * callbacks. requestConfig is the hub of startup. On success it fills MasterAPI and then drives
 * requestVersionInfo and the splash download. On any failure it calls updateDomain, which swaps
 * the base URL and calls requestConfig again. The update path goes from requestVersionInfo through
 * a dialog to downApk, then through mHandler messages that show progress and finally to
 * installApk. The mActivity field is shared by several methods but is assigned only in active and
 * verifyQrcode, so one of those must run first.
 */
package com.sp.sdk.logic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.ADConfigCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.DetailCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.QrCodeLoginCallback;
import com.sp.sdk.core.callback.ReceiveCallback;
import com.sp.sdk.core.callback.RewardCallback;
import com.sp.sdk.entity.AdvertiseConfig;
import com.sp.sdk.entity.CPParams;
import com.sp.sdk.entity.ConfigInfo;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.entity.RepackData;
import com.sp.sdk.entity.RepackDetailedBean;
import okhttp3.Call;
import com.sp.sdk.http.DownloadListener;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import okhttp3.Response;
import com.sp.sdk.http.WsStatusListener;
import okio.ByteString;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.SDKManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XNetworkUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.CustomerDialog;
import com.sp.sdk.view.FloatManager;
import com.sp.sdk.view.MainLoadingDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries UI state between calls: the reused update dialog, the loading dialog and
 * the isDownloading flag that downApk checks. The Handler field below is also bound when this
 * object is constructed.
 */
public class MainModel {


    /**
     * Created lazily by requestVersionInfo and then reused, so a second call reconfigures the same
     * dialog, and the isShowing check there keeps it from being shown twice.
     */
    private MainDialog mUpdateDialog;
    /**
     * Activity used by methods that take no context parameter, such as getCertificationInfo, the
     * websocket listener, upbehavior and mHandler. It stays null until active or verifyQrcode has
     * assigned it, because the many parameters named mActivity shadow this field rather than set
     * it.
     */
    private Activity mActivity;
    private boolean isHasDoInit;

    /**
     * Built on the first downloadStart message and shown only for forced updates. It is dismissed
     * on success and hidden on failure, so the same instance is reused by the next download.
     */
    private MainLoadingDialog loadingDialog;
    /**
     * Set to true only when mHandler handles downloadStart, and back to false on success or
     * failure. downApk returns at once while it is true.
     */
    private boolean isDownloading = false;


    //激活游戏上报
    public void active(Context context) {

        // The cast requires an Activity and throws ClassCastException for any other Context. The
        // value is kept in the field for the methods that rely on it later.
        mActivity = (Activity) context;
        // The "data_active" flag is written only after a successful reply. A failed report leaves
        // it false, so every call repeats the activation request until one succeeds, and after
        // that no request is made.
        boolean flag = XPreferenceUtil.getPreference(mActivity, "data_active", false);
        if (!flag) {
            ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
            String param = paramsGenerate.getHttpParams(Constant.DEVICE_ACTIVE, 1);
            OkHttpParams httpParams = new OkHttpParams();
            httpParams.put("data", param);
            String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
            OkHttp okHttp = OkHttp.getInstance(mActivity);
            okHttp.post(url, httpParams, true, new OKHttpCallback() {
                @Override
                public void onSuccess(String resultStr, Object resultObj) {
                    try {
                        // Saved on any successful HTTP callback, without checking the reply's
                        // status field.
                        XPreferenceUtil.savePreference(mActivity, "data_active", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }


    /**
     * Sends a scanned QR code id to the server. A reply status of 0 passes the raw reply to the
     * callback, any other status shows the server's msg as a toast, and a network failure is only
     * printed, so the callback then never runs.
     */
    public void verifyQrcode(Activity context, String qrCode, QrCodeLoginCallback codeLoginCallback, boolean isAuth) {

        // Overwrites the shared Activity field, so later calls that use the field work with this
        // Activity.
        mActivity = context;
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("qrcode_uid", qrCode);
        if (isAuth) {
            // When isAuth is false the is_auth key is left out entirely rather than sent as false.
            paramsGenerate.put("is_auth", true);
        }
        String param = paramsGenerate.getHttpParams(Constant.VERIFY_QRCODE, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object resultObj) {
                LogUtil.d(Constant.TAG, resultStr);

                try {
                    JSONObject obj = new JSONObject(resultStr);
                    // optInt returns 0 when "status" is missing, so a reply without a status field
                    // is treated as success and goes to the callback.
                    int status = obj.optInt("status");
                    String msg = obj.optString("msg");
                    if (status == 0) {
                        if (codeLoginCallback != null) {
                            codeLoginCallback.onResult(resultStr);

                        }
                    } else {
                        ToastUtils.toastShort(mActivity, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }


    //确认授权弹窗
    private void showAuthorizeDialog(Activity activity) {

        // Both buttons only dismiss the dialog, and setCancelable(true) also lets the back key
        // close it.
        final MainDialog dialog = new MainDialog(activity);
        dialog.setCancelIsGone(true);
        dialog.setTitleText("扫码授权登录");
        dialog.setTipText("是否允许其他设备登录您的账号");
        dialog.setOtherText("允许");
        dialog.setConfimText("取消");
        dialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击附属按钮
                dialog.dismiss();
            }
        });
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定按钮
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.show();

    }

    /**
     * Fetches the SDK configuration, sending the app version as ver. On status 0 the fields below
     * are copied into MasterAPI, the update check runs and the splash file for the current
     * orientation is downloaded. A non-zero status, any exception while handling the reply, or a
     * network failure calls updateDomain, which calls this method again with a new base URL.
     */
    public void requestConfig(final Context mActivity) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("ver", SDKManagerUtils.getVersionName(mActivity));
        String param = paramsGenerate.getHttpParams(Constant.SDK_CONFIG, 0);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object resultObj) {


                try {

                    JSONObject json = new JSONObject(resultStr);
                    int status = json.optInt("status");
                    if (status == 0) {

                        // optJSONObject returns null when config is absent. The next optString
                        // call then throws NullPointerException, which the outer catch handles the
                        // same way as a parse failure.
                        JSONObject config = json.optJSONObject("config");
                        String loginSwift = config.optString("login_swift");
                        MasterAPI.getInstance().gameurl = config.optString("enter_url");
                        // getInt, unlike the opt calls around it, throws JSONException when
                        // qrcode_login is missing or not a number. That stops the rest of this
                        // block and sends control to the catch and to updateDomain.
                        MasterAPI.getInstance().qrcode_login = config.getInt("qrcode_login");
                        try {
                            // adult_verify arrives as a string. A missing or non-numeric value
                            // becomes 0 instead of failing the whole config.
                            MasterAPI.getInstance().mIsIdcardVerify = Integer.parseInt(config.optString("adult_verify"));
                        } catch (Exception e) {
                            MasterAPI.getInstance().mIsIdcardVerify = 0;
                        }

                        // login_swift is parsed the same way and defaults to 0. The value is used
                        // only when the login_sys file below does not exist yet.
                        int status2 = 0;
                        try {
                            status2 = Integer.parseInt(loginSwift);
                        } catch (NumberFormatException e) {
                            status2 = 0;
                        }

                        //设置悬浮窗状态
                        if (!TextUtils.isEmpty(config.optString("buoy"))) {
                            // buoy is overwritten only when present. A non-numeric value throws
                            // NumberFormatException into the outer catch.
                            MasterAPI.getInstance().buoy = Integer.parseInt(config.optString("buoy"));

                        }
                        // With H5 support, the server's native value is used when present and
                        // otherwise left unchanged. Without it, nativeStatus is always forced to
                        // 1.
                        if (MasterAPI.getInstance().isSupportH5()) {
                            if (!TextUtils.isEmpty(config.optString("native"))) {
                                //设置悬浮窗状态
                                MasterAPI.getInstance().nativeStatus = Integer.parseInt(config.optString("native"));

                            }
                        } else {
                            MasterAPI.getInstance().nativeStatus = 1;
                        }
                        //安卓渠道下架 打开原生的支付功能
                        MasterAPI.getInstance().obtainedStatus = config.optInt("channel_offline");


                        // The login_sys file is keyed by game id and written only once, so
                        // mLoginSys is set here only on the first config reply for that game.
                        // Example: game id 1001 gives BASE_FILE_PATH + "/sp_1001_login_sys.json".
                        String path = FileManagerUtils.BASE_FILE_PATH + "/sp_" + MasterAPI.getInstance().getGameParams().getGameId() + "_login_sys.json";
                        if (!FileManagerUtils.exists(path)) {
                            JSONObject object = new JSONObject();
                            object.put("status", status2);
                            object.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                            MasterAPI.getInstance().mLoginSys = status2;
                            FileManagerUtils.writeFile(path, object.toString());
                        }


                        // Gson maps the whole config object into ConfigInfo, so the typed copy
                        // stored on MasterAPI comes from the same JSON as the fields read one by
                        // one above.
                        ConfigInfo configInfo = new Gson().fromJson(config.toString(), ConfigInfo.class);
                        MasterAPI.getInstance().setConfigInfo(configInfo);


                        // Starts as the config's plain download_url and is replaced only when a
                        // version_control block is present.
                        String download_url = config.optString("download_url");

                        if (configInfo.getVersion_control() != null) {


                            try {
                                // game_version from the game config must be a numeric String. A
                                // failing cast or parse falls into the catch below, which keeps
                                // the plain download_url and the update_switch that came from the
                                // JSON.
                                int data = Integer.parseInt((String) MainSDK.getGameConfig().get("game_version"));
                                //最新包大于当前包
                                if (Integer.parseInt(configInfo.getVersion_control().getLatest_version()) > data) {

                                    download_url = configInfo.getVersion_control().getDownload_url();
                                } else {
                                    download_url = "";
                                    MasterAPI.getInstance().getConfigInfo().setDownload_url("");
                                }

                                // force_update becomes update_switch 1. requestVersionInfo and the
                                // downloadStart handler read that value to lock the dialog and
                                // show the progress dialog.
                                if (configInfo.getVersion_control().isForce_update()) {//强制更新
                                    MasterAPI.getInstance().getConfigInfo().setUpdate_switch(1);
                                } else {
                                    MasterAPI.getInstance().getConfigInfo().setUpdate_switch(0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        //保存更新包的url 保存
                        if (!TextUtils.isEmpty(download_url)) {
                            XPreferenceUtil.savePreference(mActivity, "last_download_url", download_url);
                        }
                        // The presence check reads the raw JSON string, while the saved value
                        // comes from the Gson-mapped ConfigInfo.
                        if (!TextUtils.isEmpty(config.optString("animation_switch"))) {

                            int animation_switch = configInfo.getAnimation_switch();
                            XPreferenceUtil.savePreference(mActivity, "animation_switch", animation_switch);
                        }

                        //检查更新
                        requestVersionInfo((Activity) mActivity, download_url);


                        // The splash file is chosen by the orientation at the moment the reply
                        // arrives. Only the landscape URL or only the portrait URL is downloaded,
                        // and an empty one is skipped.
                        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            //横屏
                            if (!TextUtils.isEmpty(configInfo.getAnimation_landscape())) {
                                downFile(mActivity, configInfo.getAnimation_landscape());

                            }
                        } else {//竖屏

                            if (!TextUtils.isEmpty(configInfo.getAnimation_portrait())) {
                                downFile(mActivity, configInfo.getAnimation_portrait());

                            }
                        }

                    } else {
                        // A non-zero status switches domain without touching MasterAPI config.
                        updateDomain();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    // An empty ConfigInfo is installed only when none exists yet, so later
                    // getConfigInfo() readers such as requestVersionInfo and mHandler get an
                    // object; an earlier good config is kept as it is.
                    if (MasterAPI.getInstance().getConfigInfo() == null) {
                        ConfigInfo configInfo = new ConfigInfo();
                        MasterAPI.getInstance().setConfigInfo(configInfo);

                    }
                    //失败的话 domain换下一个
                    updateDomain();

                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // A network failure also rotates the domain. The retry loop through updateDomain
                // and requestConfig ends only on a successful config or when InitSdkUrl reports
                // failure.
                updateDomain();
            }
        });
    }

    /**
     * Asks InitSdkUrl for a reachable base URL. On success it rewrites the global
     * Constant.BASE_URL with a trailing slash, announces the change with a com.sp.domainupdate
     * broadcast and runs requestConfig again on the game Activity. On failure it shows the support
     * dialog on the UI thread.
     */
    public void updateDomain() {


        InitSdkUrl.getInstance().getAvailableBaseUrl(new InitSdkUrl.CallBack() {
            @Override
            public void availableBaseUrl(String baseUrl) {

                Constant.BASE_URL = baseUrl + "/";

                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("com.sp.domainupdate");
                MainController.getInstance().mGameActivity.sendBroadcast(intent);
                // Uses MainController's game Activity instead of the context of the original call,
                // so that Activity must be set before any domain switch.
                requestConfig(MainController.getInstance().mGameActivity);
            }

            @Override
            public void onFail(String reason) {

                final Activity mGameActivity = MainController.getInstance().mGameActivity;
                // The failure callback is not assumed to run on the main thread, so building the
                // dialog is posted to it.
                mGameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCustomerDialog(mGameActivity);
                    }
                });

            }

        });


    }

    /**
     * Fallback dialog shown when no base URL can be reached. It shows an image looked up by the
     * mipmap name wechat_qrcode, and its other button opens a CustomerDialog aimed at the
     * kf_address53 string resource.
     */
    private void showCustomerDialog(final Activity mGameActivity) {
        final MainDialog dialogTips = new MainDialog(mGameActivity);
        dialogTips.setCancelIsGone(true);
        // The cancel button is both blanked and hidden, so only the confirm and other buttons
        // remain.
        dialogTips.setCancelText("");
        dialogTips.setConfimText("确定");
        dialogTips.setTitleText("提示");
        dialogTips.setImage(mGameActivity.getResources().getDrawable(XResourceUtil.getMipmapId(mGameActivity, "wechat_qrcode")));
        dialogTips.setTipText("系统异常,请微信扫码或联系客服 ");
        dialogTips.setOtherText("联系客服");
        dialogTips.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogTips.dismiss();
                CustomerDialog customerDialog = new CustomerDialog(mGameActivity);
                customerDialog.setService_url(mGameActivity.getResources().getString(XResourceUtil.getStringId(mGameActivity, "kf_address53")));
                customerDialog.show();
            }
        });
        dialogTips.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定按钮
                dialogTips.dismiss();
            }
        });
        dialogTips.setCancelable(true);
        dialogTips.show();

    }

    /**
     * Fetches the advertising config. Status 0 stores it on MasterAPI as an AdvertiseConfig and
     * then passes the raw reply to the callback. A non-zero status, a parse error or a network
     * failure leaves MasterAPI unchanged and never calls the callback.
     */
    public void getADConfig(final Context context, final ADConfigCallback adConfigCallback) {
        ParamsGenerate paramsGenerate = new ParamsGenerate(context);
        String param = paramsGenerate.getHttpParams(Constant.ADVERTISE_CONFIG, 0);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(context);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object resultObj) {
                LogUtil.d(Constant.TAG, "获取广告ID: " + resultStr);

                try {
                    JSONObject object = new JSONObject(resultStr);
                    int status = object.optInt("status");
                    // Read before the status check. With status 0 but no config object,
                    // config.toString() throws NullPointerException, which is caught below, so the
                    // callback is skipped.
                    JSONObject config = object.optJSONObject("config");
                    if (status != 0) {
                        return;
                    }
                    AdvertiseConfig adConfig = new Gson().fromJson(config.toString(), AdvertiseConfig.class);

                    MasterAPI.getInstance().setAdvertiseConfig(adConfig);
                    if (adConfigCallback != null) {
                        adConfigCallback.onResult(resultStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "获取ID失败: " + e.getMessage());

            }
        });
    }

    /**
     * Downloads the splash animation into the disk cache directory. It resumes from the current
     * file length with a ranged request and sets isSplashDown once the transfer ends.
     */
    private void downFile(final Context mActivity, String url) {

        // Any URL without "http" in it is ignored, and nothing is saved.
        if (!url.contains("http")) {
            return;
        }


        // The file name is everything after the last slash. Example: ".../img/splash.gif" gives
        // "splash.gif".
        String fileNameStr = url.substring(url.lastIndexOf("/") + 1);


        boolean isSplashDown = XPreferenceUtil.getPreference(mActivity, "isSplashDown", false);


        // Both conditions are needed. A partial file left by an interrupted run exists while
        // isSplashDown is still false, so the download resumes instead of being skipped.
        // isSplashDown is one flag for all splash URLs.
        if (XDevicesUtil.fileIsExists(XDevicesUtil.getDiskCacheDir(mActivity) + "/" + fileNameStr) && isSplashDown) {
            //有文件就不下载
            return;
        }


        // Saved before the download starts, so sp_splash_logo names the wanted file even while it
        // is still incomplete.
        XPreferenceUtil.savePreference(mActivity, "sp_splash_logo", url);


        String downloadPath = XDevicesUtil.getDiskCacheDir(mActivity);
        File path = new File(downloadPath);
        // mkdir creates only the last directory level, so the parent of the cache path must
        // already exist.
        if (!path.exists()) {
            //文件夹不存在，创建先;
            path.mkdir();
        }
        final File file = new File(downloadPath, fileNameStr);

        final DownloadListener downloadListener = new DownloadListener() {

            private long maxProgress;

            @Override
            public void start(long maxProgress) {
                this.maxProgress = maxProgress;

            }

            @Override
            public void loading(int progress) {

            }

            @Override
            public void complete(String resultStr) {
                XPreferenceUtil.savePreference(mActivity, "isSplashDown", true);
            }

            @Override
            public void fail(int code, String msg) {

            }

            @Override
            public void loadfail(String msg) {

            }

        };


        // Resume offset. An existing 5000-byte file resumes at 4999, rewriting its last byte. An
        // empty or missing file starts at 0, because File.length() returns 0 for a file that does
        // not exist.
        long startsPoint = 0;

        if (file.length() > 0) {
            startsPoint = file.length() - 1;
        } else {
            startsPoint = file.length();
        }
        final long finalStartsPoint = startsPoint;
        OkHttp.getInstance(mActivity).download(url, downloadListener, startsPoint, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.loadfail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Only 206 Partial Content is accepted. A full 200 response, or any error code, is
                // reported as a load failure and nothing is written.
                if (response.code() != 206) {

                    downloadListener.loadfail("请检查网络后重试或联系客服");

                } else {
                    long maxProgress = response.body().contentLength();
                    // A zero-length body means there is nothing past the offset, so the file
                    // counts as finished and isSplashDown is set.
                    if (maxProgress == 0) {
                        downloadListener.complete(fileNameStr);//文件下载完成
                        return;
                    }
                    // Total size is the remaining body length plus the offset. Example: 1000
                    // remaining bytes from offset 4999 gives 5999.
                    downloadListener.start(maxProgress + finalStartsPoint);//文件总的分片内容：
                    byte[] bytes = new byte[2048];
                    int len = 0;
                    InputStream inputStream = null;
                    BufferedInputStream bufferedInputStream = null;
                    RandomAccessFile accessFile = null;
                    try {

                        //设置写入的起始位置(从文件哪里开始写)：

                        inputStream = response.body().byteStream();

                        bufferedInputStream = new BufferedInputStream(inputStream);

                        //设置随机读写文件的起始位置与写入模式：

                        accessFile = new RandomAccessFile(file, "rwd");

                        // Writing starts at the offset, so the bytes before it are kept and the
                        // response is laid over the tail.
                        accessFile.seek(finalStartsPoint);

                        while ((len = bufferedInputStream.read(bytes)) != -1) {

                            accessFile.write(bytes, 0, len);

                        }

                        downloadListener.complete(fileNameStr);//文件下载完成

                    } catch (Exception e) {

                        e.printStackTrace();

                        // On an exception the partial file is left in place, and the next call
                        // resumes from its length.
                        downloadListener.loadfail(e.getMessage());

                    } finally {

                        //关闭资源：

                        try {

                            if (inputStream != null) {

                                inputStream.close();
                            }
                            if (bufferedInputStream != null) {

                                bufferedInputStream.close();
                            }
                            if (accessFile != null) {

                                accessFile.close();
                            }

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }
                }

            }
        });
    }

    //webSocket后台监听
    public void WebSocketSconnect(String sessionId) {


        // Listener for payment push messages. Each text frame is parsed as JSON, can light the
        // reward red point, and, when it carries an order id, is rebroadcast as com.sp.ad with
        // ad_type ad_purchase and the raw text as ad_params.
        WsStatusListener sconnectListener = new WsStatusListener() {
            //与服务器建立连接时调用
            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                Log.i(Constant.TAG, "开始连接: ");
            }

            //当接收到服务器的信息时被调用
            @Override
            public void onMessage(String text) {
                super.onMessage(text);

                Log.i(Constant.TAG, text);
                try {
                    JSONObject obj = new JSONObject(text);
                    int status = obj.optInt("status");
                    String orderId = obj.optString("order_id");
                    // getDouble throws when server_paysum is missing or not numeric, so such a
                    // message skips both the red-point check and the broadcast.
                    double server_paysum = obj.getDouble("server_paysum");
                    boolean isSend = obj.optBoolean("send");


                    RepackData repackData = MasterAPI.getInstance().getRepackData();
                    // Depends on rewardConfig having stored RepackData first. Without it no red
                    // point is set from push messages.
                    if (repackData != null && repackData.getPay_config().size() > 0) {
                        //红包打开

                        for (int i = 0; i < repackData.getPay_config().size(); i++) {
                            // Each threshold is compared as an integer. Example: server_paysum
                            // 30.0 against money "6", "30" and "98" matches the first two, so the
                            // flag is saved and the point shown twice. A non-numeric money value
                            // throws and ends handling of this message.
                            if (server_paysum >= Integer.parseInt(repackData.getPay_config().get(i).getMoney())) {
                                //点显示
                                XPreferenceUtil.savePreference(mActivity, "is_new_red_packe", true);
                                FloatManager.getInstance(mActivity).showRedPoint();
                            }

                        }

                    }


                    // Only messages with a non-empty order_id are broadcast. Status is read but
                    // does not affect this choice.
                    if (!TextUtils.isEmpty(orderId)) {
                        //支付成功
                        //直接发广播

                        Intent intent = new Intent();
                        intent.setAction("com.sp.ad");//要发送的广播
                        intent.putExtra("ad_type", "ad_purchase");
                        intent.putExtra("ad_params", text);
                        mActivity.sendBroadcast(intent);

                        // send=true closes the socket after the broadcast, which ends listening
                        // for this session.
                        if (isSend) {
                            Log.i(Constant.TAG, "关闭连接:wbsClose 1 ");
                            OkHttp.getInstance(mActivity).wbsClose();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //当接收到服务器的二进制信息的时候会被调用
            @Override
            public void onMessage(ByteString bytes) {
                super.onMessage(bytes);

            }

            //连接关闭时调用该方法
            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
            }

            //当Websocket关闭时调用
            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
            }

            //当连接报错的时候被调用
            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
                //连接出现错误的时候
                Log.i(Constant.TAG, "连接报错: " + t.getMessage());
            }
        };

        // The session id is appended unencoded and order_id is left with no value. Example:
        // session "abc" gives WEBSOCKET_URL + "session_id=abc&order_id=".
        String wsStr = Constant.WEBSOCKET_URL + "session_id=" + sessionId + "&order_id=";

        // Uses the shared Activity field, so active or verifyQrcode must already have set it.
        OkHttp.getInstance(mActivity).wbsSconnect(mActivity, wsStr, sconnectListener);

    }


    /**
     * 第三方支付：
     */
    public void thirdPay(Context mActivity, GameData gameData, String uName, String price, String productId, String cpOrderId) {

        if (!TextUtils.isEmpty(Constant.WEBSOCKET_URL) && Constant.WEBSOCKET_URL.startsWith("ws://")) {
            Log.i(Constant.TAG, "关闭连接:wbsClose 2 ");
            OkHttp.getInstance(mActivity).wbsClose();
            WebSocketSconnect(Constant.Session_id);
            //默认3分钟：
            OkHttp.getInstance(mActivity).handler.sendEmptyMessageDelayed(OkHttp.MSG_FIRST, 180000);
        }


        // Order fields are collected here. sdk and plf are always 3, and device_info comes from
        // XDeviceManager.getImei.
        ParamsGenerate generate = new ParamsGenerate(mActivity, false);
        generate.put("username", uName);
        generate.put("_sid", gameData.getServerid());
        generate.put("role_name", gameData.getRoleName());
        generate.put("amount", price);
        generate.put("product", productId);
        generate.put("extra", cpOrderId);
        generate.put("sdk", 3);
        generate.put("plf", 3);
        generate.put("device_info", XDeviceManager.getInstance().getImei(mActivity));
        generate.put("mch_app_name", SDKManagerUtils.getAppName(mActivity));
        generate.put("mch_app_id", mActivity.getPackageName());
        String param = generate.getHttpParams(Constant.PAY_SUBMIT, 0);


        try {
            JSONObject object = new JSONObject();
            object.put("data", param);
            // Nothing is posted from here. The signed data is wrapped as {"data": param} and
            // passed to SPWebviewActivity with the prefix URL, so the payment page loads inside
            // the web view. A failure building the JSON is only printed, and the page is then not
            // opened.
            XCommUtil.startWebViewActivity(mActivity, generate.getPrefixURL(Constant.BASE_URL), object.toString(), "spsdk", 1, SPWebviewActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a valid-user event with the MasterAPI username, the given type and the server id.
     * Unlike the other posts it passes false as the third argument of post, and the reply is only
     * logged.
     */
    public void validUser(final Context mActivity, String sid, int type) {
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("username", MasterAPI.getInstance().getUsername());
        generate.put("valid_user_type", type);
        generate.put("_sid", sid);
        String param = generate.getHttpParams(Constant.VALID_USER, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, false, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object resultObj) {
                LogUtil.d(Constant.TAG, "发送有效用户数据成功: " + resultStr);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "发送有效用户数据失败: " + e.getMessage());
            }
        });
    }

    /**
     * Queries payment status, and the reply only ever produces log lines. The second log needs
     * status 0, an amount of at least 1 and result "1". Example: amount "6.00" with result "1"
     * logs, while amount "0.5" does not.
     */
    public void queryPayStatus(final Context context) {
        ParamsGenerate generate = new ParamsGenerate(context);
        String param = generate.getHttpParams(Constant.PAY_STATUS_QUERY, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(context);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object resultObj) {
                LogUtil.d(Constant.TAG, "支付回调开始上报: " + resultStr);
                try {
                    JSONObject obj = new JSONObject(resultStr);
                    int status = obj.optInt("status");
                    if (status == 0) {
                        // A missing or non-numeric amount makes parseDouble throw, and that is
                        // caught below.
                        double data = Double.parseDouble(obj.optString("amount"));
                        if (data >= 1 && Integer.parseInt(obj.optString("result")) == 1) {
                            //订单发送成功,充值订单
                            LogUtil.d(Constant.TAG, "支付回调已上报: " + resultStr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "支付回调上报失败: " + e.getMessage());
            }
        });

    }

    /**
     * Reports entering the game. The username field is filled from the cpOrderId argument. A data
     * type of 1 always sends role_level "0", and any other type sends the role's level.
     */
    public void enterdata(final Context context, GameData gameData, String cpOrderId) {

        ParamsGenerate generate = new ParamsGenerate(context);
        generate.put("username", cpOrderId);
        generate.put("_sid", gameData.getServerid());
        generate.put("role", gameData.getRoleName());
        if (gameData.getDataType() == 1) {
            generate.put("role_level", "0");
        } else {
            generate.put("role_level", gameData.getLevel());
        }
        String param = generate.getHttpParams(Constant.ENTER_GAME, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(context);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object resultObj) {
                LogUtil.d(Constant.TAG, "进入游戏发送成功: " + resultStr);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "进入游戏发送失败: " + e.getMessage());
            }
        });


    }

    /**
     * Reports role creation with only the server id. The result is only logged.
     */
    public void enterRole(final Context context, GameData gameData) {
        ParamsGenerate generate = new ParamsGenerate(context);
        generate.put("game_sid", gameData.getServerid());
        String param = generate.getHttpParams(Constant.ENTER_ROLE, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(context);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object resultObj) {
                LogUtil.d(Constant.TAG, "保存创角事件: " + resultStr);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "保存创角事件: " + e.getMessage());
            }
        });
    }

    /**
     * Reports a level change with the server id and level. The result is only logged.
     */
    public void enterLevel(final Context context, GameData gameData) {
        ParamsGenerate generate = new ParamsGenerate(context);
        generate.put("game_sid", gameData.getServerid());
        generate.put("level", gameData.getLevel());
        String param = generate.getHttpParams(Constant.ENTER_LEVEL, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(context);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object resultObj) {
                LogUtil.d(Constant.TAG, "保存游戏等级: " + resultStr);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "保存游戏等级: " + e.getMessage());
            }
        });
    }

    /**
     * Loads the red-packet reward configuration. With status 0 and reward_status 1, only entries
     * still at status 0 are kept as RepackData on MasterAPI for the websocket threshold check, and
     * any entry at status 1 sets the is_new_red_packe flag. On success the callback always
     * receives the parsed bean, even when nothing was stored.
     */
    public void rewardConfig(final Activity mActivity, GameData gameData, final RewardCallback rewardCallback) {
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("game_sid", gameData.getServerid());
        String param = generate.getHttpParams(Constant.REWARD_CONFIG, 0);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback<RepackBean>() {

            @Override
            public void onSuccess(String param, RepackBean repackBean) {
                LogUtil.d(Constant.TAG, ": " + param);
                if (repackBean.getStatus() == 0 && repackBean.getReward_status() == 1) {

                    // Only level or money is copied into the new beans, so RepackData holds
                    // thresholds and not claim state. Example: pay entries with money 6, 30 and 98
                    // and statuses 0, 1 and 0 store 6 and 98 and set the flag once, for 30.
                    List<RepackData.LevelConfigBean> saveData = new ArrayList<>();
                    List<RepackData.PayConfigBean> saveData2 = new ArrayList<>();
                    if (repackBean.getLevel_config().size() > 0) {
                        for (int i = 0; i < repackBean.getLevel_config().size(); i++) {
                            //status =0 是为领取
                            if (repackBean.getLevel_config().get(i).getStatus() == 0) {
                                RepackData.LevelConfigBean levelConfigBean = new RepackData.LevelConfigBean();
                                levelConfigBean.setLevel(repackBean.getLevel_config().get(i).getLevel());
                                saveData.add(levelConfigBean);
                            } else if (repackBean.getLevel_config().get(i).getStatus() == 1) {
                                //有红包显示
                                XPreferenceUtil.savePreference(mActivity, "is_new_red_packe", true);
                            }


                        }

                    }
                    if (repackBean.getPay_config().size() > 0) {
                        for (int j = 0; j < repackBean.getPay_config().size(); j++) {
                            //status =0 是为领取
                            if (repackBean.getPay_config().get(j).getStatus() == 0) {
                                RepackData.PayConfigBean payConfigBean = new RepackData.PayConfigBean();
                                payConfigBean.setMoney(repackBean.getPay_config().get(j).getMoney());
                                saveData2.add(payConfigBean);
                            } else if (repackBean.getPay_config().get(j).getStatus() == 1) {
                                //有红包显示
                                XPreferenceUtil.savePreference(mActivity, "is_new_red_packe", true);
                            }
                        }
                    }
                    RepackData repackData = new RepackData();
                    repackData.setLevel_config(saveData);
                    repackData.setPay_config(saveData2);

                    // Replaces any earlier RepackData completely, so claimed thresholds stop
                    // matching push messages.
                    MasterAPI.getInstance().setRepackData(repackData);


                }


                if (rewardCallback != null) {
                    rewardCallback.onResult(repackBean);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, ": " + e.getMessage());
            }
        });


    }

    /**
     * Fetches reward details and passes the parsed RepackDetailedBean to the callback on success.
     * A network failure is only logged and the callback never runs.
     */
    public void rewardDetail(final Activity mActivity, GameData gameData, final DetailCallback rewardCallback) {
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("game_sid", gameData.getServerid());
        String param = generate.getHttpParams(Constant.REWARD_DETAIL, 0);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback<RepackDetailedBean>() {

            @Override
            public void onSuccess(String param, RepackDetailedBean repackBean) {
                LogUtil.d(Constant.TAG, ": " + param);

                if (rewardCallback != null) {
                    rewardCallback.onResult(repackBean);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, ": " + e.getMessage());
            }
        });

    }

    /**
     * Claims one reward. Type 1 sends day and level, and any other type sends money instead.
     * amount is always sent. A non-zero reply status shows msg as a toast and skips the callback.
     */
    public void rewardReceive(final Activity mActivity, GameData gameData, int type, String day, String levelConfig, String money, String amount, final ReceiveCallback receiveCallback) {
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("game_sid", gameData.getServerid());
        generate.put("role", gameData.getRoleName());
        generate.put("type", type);
        if (type == 1) {
            generate.put("day", day);
            generate.put("level", levelConfig);
        } else {
            generate.put("money", money);

        }
        generate.put("amount", amount);

        String param = generate.getHttpParams(Constant.REWARD_RECEIVE, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {

            @Override
            public void onSuccess(String resultStr, Object resultObj) {

                LogUtil.d(Constant.TAG, "领取红包成功: " + resultStr);

                try {
                    JSONObject obj = new JSONObject(resultStr);
                    int status = obj.optInt("status");
                    String msg = obj.optString("msg");

                    if (status != 0) {
                        ToastUtils.toastShort(mActivity, msg);
                        return;
                    }

                    if (receiveCallback != null) {
                        receiveCallback.onResult(resultStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "领取红包失败: " + e.getMessage());
            }
        });
    }

    /**
     * Reads a switch from the filter endpoint using a fixed page and postfix. The first item's
     * ext1 overwrites the obtainedStatus that requestConfig took from channel_offline, so
     * whichever reply arrives last decides the value.
     */
    public void requestObtainedStatus(Context mActivity, String title) {
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("page", "game");
        generate.put("postfix", "sdk_android_channel_obtained");  //标识，固定
        generate.put("name", "sdk_安卓渠道下架切换");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The title goes in as a nested JSON object under map, not as a top-level parameter.
        generate.put("map", jsonObject);
        String param = generate.getHttpParams(Constant.SDK_FILTER_SWITCH, 0);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object resultObj) {

                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    JSONArray items = jsonObject.optJSONArray("items");
                    // optJSONArray returns null when items is absent, and the resulting exception
                    // is caught. An empty array or a missing items field leaves obtainedStatus as
                    // it was.
                    if (items.length() > 0) {
                        JSONObject initem = items.getJSONObject(0);
                        MasterAPI.getInstance().obtainedStatus = Integer.parseInt(initem.optString("ext1"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }


    //CP登录验证
    public void verificationLogin(final Context mActivity, CPParams cpParams, final String cuid, final LoginCallback callBack) {


        // Verifies a channel login by sending the cp name and cp data to the combined login
        // endpoint, then reports exactly one LoginResult to callBack on every path. callBack must
        // therefore not be null.
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("cp", cpParams.getCpName());
        generate.put("data", cpParams.getCPData());
        String param = generate.getHttpParams(Constant.COMBINE_SDK_LOGIN, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback<LoginResult>() {


            @Override
            public void onSuccess(String jsonStr, LoginResult result) {

                // On success the username goes to MasterAPI, and the token, the timestamp as a
                // string and the whole result as JSON go to preferences. The status is then
                // changed from the server's 0 to 1, which is the success code callers see.
                if (result != null && result.getStatus() == 0) {
                    MasterAPI.getInstance().setUsername(result.getUsername());
                    // Set before the Gson save, so the stored loginInfo also contains the raw
                    // reply.
                    result.setResultStr(jsonStr); //返回商户
                    String token = result.getToken();
                    long timestamp = result.getTimestamp();

                    XPreferenceUtil.savePreference(mActivity, "token", token);
                    XPreferenceUtil.savePreference(mActivity, "timestamp", timestamp + "");
                    XPreferenceUtil.savePreference(mActivity, "loginInfo", new Gson().toJson(result));
                    // Runs after the save, so the loginInfo preference keeps status 0 while the
                    // caller's object holds 1.
                    result.setStatus(1);
                    try {
                        JSONObject object = new JSONObject(jsonStr);
                        boolean is_register = object.optBoolean("is_register");
                        if (is_register && cuid.contains("gdt")) {

                            JSONObject gdt_request = new JSONObject();
                            gdt_request.put("timestamp", timestamp);
                            gdt_request.put("username", result.getUsername());

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // A null parse result is replaced so the failure path can still report. The
                    // message takes the form msg + "[错误码: " + status + "]". Example: msg "x" and
                    // status 1003 give "x[错误码: 1003]". The status is then always 404.
                    if (result == null) {
                        result = new LoginResult();

                    }
                    String msg = result.getMsg() + "[错误码: " + result.getStatus() + "]";
                    Log.e(Constant.TAG + "_ERROR", msg);
                    result.setMsg(msg);
                    result.setStatus(404);
                    ToastUtils.toastShort(mActivity, msg);
                }

                callBack.onResult(result);
            }

            @Override
            public void onFailure(Exception e) {

                // A network failure reports status 404 with the exception message, then shows the
                // same text as a toast.
                LoginResult loginInfo = new LoginResult();
                Log.e(Constant.TAG + "_ERROR", e.getMessage());

                loginInfo.setStatus(404);
                loginInfo.setMsg(e.getMessage());
                callBack.onResult(loginInfo);
                ToastUtils.clientToastShort(mActivity, e.getMessage());
            }
        });
    }


    //直接登录验证
    public void platformLogin(final Context mActivity, CPParams cpParams, final String cuid, final LoginCallback callBack) {


        // Direct platform login. Every key of the cp data is copied as a string parameter, and the
        // endpoint is PLATFORM_SDK_LOGIN with the cp name appended.
        ParamsGenerate generate = new ParamsGenerate(mActivity);

        try {
            JSONObject jsonObject = cpParams.getCPData();
            Iterator<String> iterator = jsonObject.keys();

            // A JSONException stops copying at the failing key. Keys already copied stay in, and
            // the request is still sent.
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                generate.put(key, value);//直接登录
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String param = generate.getHttpParams(Constant.PLATFORM_SDK_LOGIN + cpParams.getCpName(), 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback<LoginUserInfo>() {


            @Override
            public void onSuccess(String jsonStr, LoginUserInfo loginUserInfo) {
                LogUtil.i("SPSDK", String.valueOf(loginUserInfo));
                // A LoginResult is built from LoginUserInfo so both login paths give callers the
                // same type. The token and username come from the nested user object.
                LoginResult result = new LoginResult();
                if (loginUserInfo != null && loginUserInfo.getStatus() == 0) {
                    result.setSession_id(loginUserInfo.getSession_id());
                    result.setTimestamp(loginUserInfo.getTimestamp());
                    result.setToken(loginUserInfo.getUser().getToken());
                    result.setMsg(loginUserInfo.getMsg());
                    result.setUsername(loginUserInfo.getUser().getUsername());
                    String token = loginUserInfo.getUser().getToken();
                    LogUtil.i("SPSDK", loginUserInfo.getUser().getUsername());


                    MasterAPI.getInstance().setUsername(loginUserInfo.getUser().getUsername());


                    long timestamp = loginUserInfo.getTimestamp();

                    XPreferenceUtil.savePreference(mActivity, "token", token);
                    XPreferenceUtil.savePreference(mActivity, "timestamp", timestamp + "");
                    // Saved before the status is set to 1, just as in verificationLogin.
                    XPreferenceUtil.savePreference(mActivity, "loginInfo", new Gson().toJson(result));
                    result.setStatus(1);
                    try {
                        JSONObject object = new JSONObject(jsonStr);
                        boolean is_register = object.optBoolean("is_register");
                        if (is_register && cuid.contains("gdt")) {

                            JSONObject gdt_request = new JSONObject();
                            gdt_request.put("timestamp", timestamp);
                            gdt_request.put("username", loginUserInfo.getUser().getUsername());

                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    // A null parse result gets a fixed message. Otherwise the message uses the
                    // same msg[错误码: status] format, and the status reported is 404.
                    String msg = loginUserInfo == null ? "数据解析错误,服务器返回的信息有误" : loginUserInfo.getMsg() + "[错误码: " + loginUserInfo.getStatus() + "]";
                    Log.e(Constant.TAG + "_ERROR", msg);
                    result.setMsg(msg);
                    result.setStatus(404);
                    ToastUtils.toastShort(mActivity, msg);
                }

                callBack.onResult(result);
            }

            @Override
            public void onFailure(Exception e) {

                LoginResult loginInfo = new LoginResult();
                Log.e(Constant.TAG + "_ERROR", e.getMessage());
                loginInfo.setStatus(404);
                loginInfo.setMsg(e.getMessage());
                callBack.onResult(loginInfo);
                ToastUtils.clientToastLong(mActivity, e.getMessage());
            }
        });
    }

    /**
     * 支付开关标志 0： 关闭  1：开启
     */
    public void paySys(final Activity mActivity, final MasterAPI.PaySysResult callback) {
        // Asks the switch endpoint whether payment is on. The result is 1 only when the reply has
        // status 0 and bool true, and 0 in every other case.
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        generate.put("page", "game");
        generate.put("postfix", "sdk_android_pay");
        generate.put("name", "sdk_安卓支付");
        generate.put("ver", SDKManagerUtils.getVersionName(mActivity));
        String param = generate.getHttpParams(Constant.SDK_PAY_SWITCH, 0);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {
            // Kept on the callback object with a default of 0, so a parse error or a missing field
            // reports 0.
            private int status = 0;

            @Override
            public void onSuccess(String resultStr, Object resultObj) {

                try {
                    JSONObject obj = new JSONObject(resultStr);
                    int tip = obj.optInt("status");
                    boolean bool = obj.optBoolean("bool");
                    if (tip == 0 && bool) {
                        status = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(Constant.TAG + "_ERROR", Tips.TIPS_ERR_PAY_JSONERROR);
                }
                // On success the result is delivered on the UI thread. The failure path below
                // calls the callback directly, without runOnUiThread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(status);
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                Log.e(Constant.TAG + "_ERROR", "支付选项请求失败" + e.getMessage());
                callback.onResult(status);
            }
        });

    }


    //直充
    public void channelPay(final Activity mActivity, final String amount, final String cpOrderId, final String productId, final String productName, final CPParams cpParams, String channel_code, JSONObject extend, String payType, String sid, final PayCallback payCallback) {
        // Creates a combined-SDK payment order. The cp data keys are put first and the fixed
        // fields after them. username carries payType, cp carries channel_code and data carries
        // the extend object.
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        if (cpParams != null) {
            //商户参数
            try {
                JSONObject jsonObject = cpParams.getCPData();
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    generate.put(key, value);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OkHttpParams httpParams = new OkHttpParams();
        generate.put("cp", channel_code);
        generate.put("data", extend);
        generate.put("username", payType);
        generate.put("amount", amount);
        generate.put("extra", cpOrderId);
        generate.put("_sid", sid);
        generate.put("product", productName);
        httpParams.put("data", generate.getHttpParams(Constant.COMBINE_SDK_PAY, 1));
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {

            @Override
            public void onSuccess(final String resultStr, final Object resultObj) {
                // All reply handling runs on the UI thread, so the callback, the toasts and
                // setPayOrder happen there in that order.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayOrder payOrder = new PayOrder();
                        try {
                            JSONObject obj = new JSONObject(resultStr);
                            int status = obj.optInt("status");
                            String msg = obj.optString("msg");

                            // Status 0 gives a PayOrder with status 7. The server's order id is
                            // used as both orderid and extendInfo, and the money comes from the
                            // reply, not the request. Example: reply amount 6 becomes "6.0"
                            // through String.valueOf(double).
                            if (status == 0) {

                                // getString throws when order_id is missing, so the reply goes to
                                // the catch and is reported as 404.
                                String orderId = obj.getString("order_id");
                                double amount = obj.optDouble("amount");
                                payOrder.setMoney(String.valueOf(amount));
                                payOrder.setOrderid(orderId);
                                payOrder.setExtendInfo(orderId);
                                payOrder.setProductid(productId);
                                payOrder.setProductname(productName);
                                payOrder.setProductdesc("用于购买" + productName);
                                payOrder.setStatus(7);
                                payOrder.setMsg("获取支付信息成功,启动渠道支付");
                                payOrder.setResult(resultStr);
                                if (payCallback != null) {
                                    payCallback.onResult(payOrder);
                                }
                            } else {
                                // The msg is set on the order before the empty-text fallback, so
                                // the order keeps the server's text while only the log and the
                                // toast use the fallback.
                                payOrder.setStatus(404);
                                payOrder.setMsg(msg);
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "数据解析错误,服务器返回的信息有误";
                                }
                                Log.e(Constant.TAG + "_ERROR", msg);
                                ToastUtils.toastShort(mActivity, Tips.TIPS_ERR_PAY + msg);
                                if (payCallback != null) {
                                    payCallback.onResult(payOrder);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(Constant.TAG + "_ERROR", Tips.TIPS_ERR_PAY_JSONERROR);
                            payOrder.setStatus(404);
                            payOrder.setMsg("支付信息数据解析异常");
                            if (payCallback != null) {
                                payCallback.onResult(payOrder);
                            }
                            ToastUtils.clientToastLong(mActivity, Tips.TIPS_ERR_PAY_JSONERROR);
                        }
                        // Stored on MasterAPI after every reply, whether success, server error or
                        // parse error.
                        MasterAPI.getInstance().setPayOrder(payOrder);
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息请求失败" + e.getMessage());
                ToastUtils.clientToastLong(mActivity, Tips.TIPS_ERR_PAY + e.getMessage());
                // A network failure reports 404 with a fixed message and shows two toasts: the
                // prefixed error and the raw exception message.
                final PayOrder payOrder = new PayOrder();
                    payOrder.setStatus(404);
                    payOrder.setMsg("无法连接服务器,检查网络是否连接");
                if (payCallback != null) {
                    payCallback.onResult(payOrder);
                }
                ToastUtils.clientToastLong(mActivity, e.getMessage());
            }
        });

    }

    //订单支付
    public void channelPayOrder(final Activity mActivity, final String amount, final String cpOrderId, final String productId, final String productName, String username, String sessions, final CPParams cpParams, String channel_code, JSONObject extend, String payType, String sid, final PayCallback payCallback) {
        // Like channelPay but for an order-based channel. The endpoint is CHANNEL_SDK_PAY with
        // channel_code appended, and it carries role_name and session_id instead of cp, data and
        // username. Reply handling is the same, including status 7 on success and 404 otherwise.
        ParamsGenerate generate = new ParamsGenerate(mActivity);
        if (cpParams != null) {
            //商户参数
            try {
                JSONObject jsonObject = cpParams.getCPData();
                Iterator<String> iterator = jsonObject.keys();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsonObject.getString(key);
                    generate.put(key, value);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OkHttpParams httpParams = new OkHttpParams();

        generate.put("_sid", sid);
        generate.put("amount", amount);
        generate.put("extra", cpOrderId);
        generate.put("product", productName);
        generate.put("role_name", username);
        generate.put("session_id", sessions);
        httpParams.put("data", generate.getHttpParams(Constant.CHANNEL_SDK_PAY + channel_code, 1));
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {

            @Override
            public void onSuccess(final String resultStr, final Object resultObj) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayOrder payOrder = new PayOrder();
                        try {
                            JSONObject obj = new JSONObject(resultStr);
                            int status = obj.optInt("status");
                            String msg = obj.optString("msg");

                            if (status == 0) {

                                String orderId = obj.getString("order_id");
                                double amount = obj.optDouble("amount");
                                payOrder.setMoney(String.valueOf(amount));
                                payOrder.setOrderid(orderId);
                                payOrder.setExtendInfo(orderId);
                                payOrder.setProductid(productId);
                                payOrder.setProductname(productName);
                                payOrder.setProductdesc("用于购买" + productName);
                                payOrder.setStatus(7);
                                payOrder.setMsg("获取支付信息成功,启动渠道支付");
                                payOrder.setResult(resultStr);
                                if (payCallback != null) {
                                    payCallback.onResult(payOrder);
                                }
                            } else {
                                payOrder.setStatus(404);
                                payOrder.setMsg(msg);
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "数据解析错误,服务器返回的信息有误";
                                }
                                Log.e(Constant.TAG + "_ERROR", msg);
                                ToastUtils.toastShort(mActivity, Tips.TIPS_ERR_PAY + msg);
                                if (payCallback != null) {
                                    payCallback.onResult(payOrder);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e(Constant.TAG + "_ERROR", Tips.TIPS_ERR_PAY_JSONERROR);
                            payOrder.setStatus(404);
                            payOrder.setMsg("支付信息数据解析异常");
                            if (payCallback != null) {
                                payCallback.onResult(payOrder);
                            }
                            ToastUtils.clientToastLong(mActivity, Tips.TIPS_ERR_PAY_JSONERROR);
                        }
                        MasterAPI.getInstance().setPayOrder(payOrder);
                    }
                });

            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                Log.e(Constant.TAG + "_ERROR", "错误提示,支付信息请求失败" + e.getMessage());
                ToastUtils.clientToastLong(mActivity, Tips.TIPS_ERR_PAY + e.getMessage());
                final PayOrder payOrder = new PayOrder();
                    payOrder.setStatus(404);
                    payOrder.setMsg("无法连接服务器,检查网络是否连接");
                if (payCallback != null) {
                    payCallback.onResult(payOrder);
                }
                ToastUtils.clientToastLong(mActivity, e.getMessage());
            }
        });

    }

    /**
     * 查询实名认证信息
     */
    public void getCertificationInfo(CertificationInfoCallback callback) {

        // An empty amount means the amount parameter is left out of the request.
        getCertificationInfo("", callback);
    }

    /**
     * Maps the anti-addiction reply onto callback codes. Status -1 gives 9 with age 0. Status 0
     * gives 11 for an adult or 10 for a minor, each with the returned age. A parse or network
     * error also gives 9. The request is built with the shared Activity field.
     */
    public void getCertificationInfo(String amount, final CertificationInfoCallback callback) {

        ParamsGenerate generate = new ParamsGenerate(mActivity);
        if (!TextUtils.isEmpty(amount)) {
            generate.put("amount", amount);
        }
        String param = generate.getHttpParams(Constant.ANTI_ADDICTION, 0);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(url, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object resultObj) {
                Log.i(Constant.TAG, resultStr);

                try {
                    JSONObject json = new JSONObject(resultStr);
                    int tip = json.optInt("status");
                    int is_adult = json.optInt("is_adult");
                    int data = json.optInt("age");
                    int is_holiday = json.optInt("is_holiday");
                    // The holiday flag and current date are stored from any reply that parses,
                    // before the status is looked at.
                    MasterAPI.getInstance().setIs_holiday(is_holiday);
                    MasterAPI.getInstance().setCurrent_date(json.optString("current_date"));


                    String msg = json.optString("msg");
                    if (tip == -1) {
                        //未实名认证
                        if (callback != null) {
                            callback.onResult(9, 0, msg);
                        }
                    } else if (tip == 0) {


                        // An is_adult value other than 0 or 1, or a status other than -1 or 0,
                        // produces no callback at all.
                        if (is_adult == 1) {
                            if (callback != null) {
                                callback.onResult(11, data, msg);
                            }
                        } else if (is_adult == 0) {
                            if (callback != null) {
                                callback.onResult(10, data, msg);

                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onResult(9, 0, e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(Exception e) {

                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(9, 0, e.getMessage());
                }
            }
        });
    }

    /**
     * 版本更新
     */
    public void requestVersionInfo(final Activity mActivity, final String download_url) {
        //后台更细开关01     0可点击下载    1强制更新
        //强制更新不能点穿透


        String downloadPath = Environment.getExternalStorageDirectory() + "/Download";

        // From API 29 packages are kept in the app's cache directory, and below it in the external
        // Download folder. downApk and installApk choose the same place, so all three find the
        // same file.
        if (Build.VERSION.SDK_INT >= 29) {//android 10以上
            downloadPath = mActivity.getCacheDir().getPath();
        }
        String lastName = "";

        //取出上次记录的更新url
        //缓存文件
        String download_url_last = (String) XPreferenceUtil.getPreference(mActivity, "last_download_url", "");
        File fileLast = null;
        // Name of the earlier package file. Example: a last URL ending "/game_v9.apk" gives
        // "game_v9.apk".
        if (!TextUtils.isEmpty(download_url_last)) {
            lastName = download_url_last.substring(download_url_last.lastIndexOf("/") + 1);
            fileLast = new File(downloadPath, lastName);
        }
        // An empty URL means no newer package. The old file is deleted from the private path and,
        // from API 29, from the public Downloads collection, and no dialog is shown.
        if (TextUtils.isEmpty(download_url)) {//最新包未空,清除缓存

            if (fileLast != null && fileLast.exists()) {//删除上次缓存的下载
                fileLast.delete();
            }
            if (Build.VERSION.SDK_INT >= 29) {//android 10以上
                Uri uri = FileManagerUtils.getFileUri(mActivity, MediaStore.Downloads.EXTERNAL_CONTENT_URI, lastName);
                if (uri != null) {
                    FileManagerUtils.deleteForUri(mActivity, uri);
                }

            }
            return;
        }
        //最后一次存的url跟新包的ulr对比  不相同则缓存更新
        if (!download_url.equals(download_url_last)) {//更新的包文件不相同
            if (fileLast != null && fileLast.exists()) {//删除上次缓存的下载
                fileLast.delete();
            }
            if (Build.VERSION.SDK_INT >= 29) {//android 10以上
                Uri uri = FileManagerUtils.getFileUri(mActivity, MediaStore.Downloads.EXTERNAL_CONTENT_URI, lastName);
                if (uri != null) {
                    FileManagerUtils.deleteForUri(mActivity, uri);
                }

            }

        }


        final String fileNameStr = download_url.substring(download_url.lastIndexOf("/") + 1);
        File file = new File(downloadPath, fileNameStr);


        // A file that already exists, whole or partial, skips the dialog and goes straight to
        // downApk, which resumes it and installs it on completion.
        if (file.exists()) {    //在文件中存在
            downApk(mActivity, download_url);

        } else {

            if (mUpdateDialog == null) {
                mUpdateDialog = new MainDialog(mActivity);
            }
            mUpdateDialog.setCancelIsGone(true);
            // Read from the shared ConfigInfo, so requestConfig must have set it first. 1 means a
            // forced update.
            final int update_switch = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();

            // For a forced update the other button is hidden, outside taps are ignored, and every
            // key except SEARCH is consumed, so the back key cannot close the dialog.
            if (update_switch == 1) {//强制更新
                mUpdateDialog.setOhterIsGone(true);
                mUpdateDialog.setCancelable(false);
                mUpdateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {


                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {


                            return false;
                        } else {
                            return true;
                        }

                    }
                });
                mUpdateDialog.setCanceledOnTouchOutside(false);
            }
            mUpdateDialog.setTipText("发现新版本,是否安装?");
            mUpdateDialog.setCancelText("继续游玩");
            mUpdateDialog.setOtherText("下次再说");
            mUpdateDialog.setConfimText("立即安装");
            mUpdateDialog.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击附属按钮
                    mUpdateDialog.dismiss();
                }
            });
            mUpdateDialog.setOnOhterListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击附属按钮
                    mUpdateDialog.dismiss();
                }
            });
            mUpdateDialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //点击确定按钮

                    if (XNetworkUtil.getAPNType(mActivity) != 1) {
                        //流量提示
                        final MainDialog dialogMobile = new MainDialog(mActivity);
                        // Any network type other than 1 gets a second confirmation about mobile
                        // data before downApk starts.
                        dialogMobile.setCancelIsGone(true);
                        dialogMobile.setTipText("当前为使用数据流量,是否安装?");
                        dialogMobile.setCancelText("继续游玩");
                        dialogMobile.setOtherText("稍后下载");
                        dialogMobile.setConfimText("立即安装");
                        dialogMobile.setOnOhterListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogMobile.dismiss();
                            }
                        });
                        dialogMobile.setOnConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only a non-forced update shows the download toast. A forced
                                // update shows the progress dialog instead, from mHandler.
                                if (update_switch == 0) {
                                    ToastUtils.clientToastShort(mActivity, Tips.TIPS_DOWN);
                                }
                                downApk(mActivity, download_url);
                                dialogMobile.dismiss();
                                //点击确定按钮
                            }
                        });
                        dialogMobile.show();
                    } else {
                        if (update_switch == 0) {
                            ToastUtils.clientToastShort(mActivity, Tips.TIPS_DOWN);
                        }

                        downApk(mActivity, download_url);
                    }
                    // The update dialog closes right after confirm, even while the mobile-data
                    // prompt is still open.
                    mUpdateDialog.dismiss();
                }
            });
            mUpdateDialog.setCancelable(true);
            if (!mUpdateDialog.isShowing()) {
                mUpdateDialog.show();

            }

        }
    }

    /**
     * 重复实名认证 切换账号存在的未完成重复认证
     */
    public void verifyRealAuth(final Context mActivity) {
        // Notice about night-time limits for minors. With adult_verify_skip 1 the other button is
        // hidden and confirm logs out. With 0, confirm sets is_verify_skip and play continues. Any
        // other value only closes the dialog.
        int adult_verify_skip = MasterAPI.getInstance().getConfigInfo().getAdult_verify_skip();

        final MainDialog dialog = new MainDialog(mActivity);
        dialog.setCancelIsGone(true);
        if (adult_verify_skip == 1) {
            dialog.setOhterIsGone(true);
        }
        dialog.setTitleText("温馨提示");
        dialog.setTipText("根据国家相关规定,每日22:00至次日8:00未成年的用户不可登录游戏");
        dialog.setConfimText("立刻休息");
        dialog.setOtherText("稍后休息");
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确定按钮
                dialog.dismiss();
                switch (adult_verify_skip) {
                    case 0:
                        MasterAPI.getInstance().is_verify_skip = true;
                        break;
                    case 1:
                        MasterAPI.getInstance().is_verify_skip = false;
                        MainController.getInstance().logout();
                        break;
                }
            }
        });
        dialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        // Every key except SEARCH is consumed and outside taps are ignored, so only the buttons
        // close this dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_SEARCH) {

                    return false;
                } else {
                    return true;
                }

            }
        });

        dialog.show();

    }

    //开始下载更新安装包
    private void downApk(final Activity activity, String url) {

        // The URL must contain both "http" and ".apk", or nothing happens.
        if (!url.contains("http")) {
            return;
        }
        if (!url.contains(".apk")) {
            return;
        }
        // isDownloading turns true only when mHandler handles downloadStart, after the first
        // response arrives.
        if (isDownloading) {
            return;
        }
        final String appNameStr = url.substring(url.lastIndexOf("/") + 1);

        String downloadPath = Environment.getExternalStorageDirectory() + "/Download";
        if (Build.VERSION.SDK_INT >= 29) {//android 10以上
            downloadPath = activity.getCacheDir().getPath();
        }
        File path = new File(downloadPath);
        if (!path.exists()) {
            //文件夹不存在，创建先;
            path.mkdir();
        }
        final File file = new File(downloadPath, appNameStr);

        // The listener turns every download event into a message for mHandler, because the dialog
        // and the install must run on the Handler's thread, not on the network callback.
        final DownloadListener downloadListener = new DownloadListener() {

            private long maxProgress;

            @Override
            public void start(long maxProgress) {
                this.maxProgress = maxProgress;
                mHandler.sendEmptyMessage(downloadStart);
            }

            @Override
            public void loading(int progress) {
                final int data2 = progress;
                // The maximum is shown in MB using integer division. Example: 52,428,800 bytes
                // gives "50m".
                String maxText = maxProgress / 1024 / 1024 + "m";
                String progressText = data2 / 1024 + "m";
                Message m_loading = new Message();
                m_loading.what = downloading;

                m_loading.obj = progressText + "/" + maxText;
                mHandler.sendMessage(m_loading);
            }

            @Override
            public void complete(String resultStr) {


                Message m_complete = new Message();
                m_complete.what = downloadSuccess;
                m_complete.obj = resultStr;
                mHandler.sendMessage(m_complete);

            }

            @Override
            public void fail(int code, String msg) {
                Message m_complete = new Message();
                m_complete.what = downloadFail;
                m_complete.obj = msg;
                mHandler.sendMessage(m_complete);
            }

            @Override
            public void loadfail(String msg) {
                Message m_complete = new Message();
                m_complete.what = downloadFail;
                m_complete.obj = msg;
                mHandler.sendMessage(m_complete);
            }

        };


        // Same resume rule as downFile. A 5000-byte partial apk resumes at 4999, and a missing
        // file starts at 0.
        long startsPoint = 0;

        if (file.length() > 0) {
            startsPoint = file.length() - 1;
        } else {
            startsPoint = file.length();
        }
        final long finalStartsPoint = startsPoint;
        OkHttp.getInstance(activity).download(url, downloadListener, startsPoint, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.loadfail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {

                // Only 206 is accepted. Any other code becomes downloadFail, which resets
                // isDownloading.
                if (response.code() != 206) {

                    downloadListener.loadfail("请检查网络后重试或联系客服");

                } else {
                    long maxProgress = response.body().contentLength();
                    if (maxProgress == 0) {
                        downloadListener.complete(appNameStr);//文件下载完成
                        return;
                    }
                    downloadListener.start(maxProgress + finalStartsPoint);//文件总的分片内容：
                    byte[] bytes = new byte[2048];
                    int len = 0;
                    InputStream inputStream = null;
                    BufferedInputStream bufferedInputStream = null;
                    RandomAccessFile accessFile = null;
                    try {

                        //设置写入的起始位置(从文件哪里开始写)：

                        inputStream = response.body().byteStream();

                        bufferedInputStream = new BufferedInputStream(inputStream);

                        //设置随机读写文件的起始位置与写入模式：

                        accessFile = new RandomAccessFile(file, "rwd");

                        accessFile.seek(finalStartsPoint);

                        while ((len = bufferedInputStream.read(bytes)) != -1) {

                            accessFile.write(bytes, 0, len);

                        }

                        // Sends the file name, which installApk resolves in the same download
                        // directory.
                        downloadListener.complete(appNameStr);//文件下载完成

                    } catch (Exception e) {


                        e.printStackTrace();

                        downloadListener.loadfail(e.getMessage());

                    } finally {

                        //关闭资源：

                        try {

                            if (inputStream != null) {

                                inputStream.close();
                            }
                            if (bufferedInputStream != null) {

                                bufferedInputStream.close();
                            }
                            if (accessFile != null) {

                                accessFile.close();
                            }

                        } catch (Exception e) {

                            e.printStackTrace();

                        }

                    }
                }

            }
        });
    }

    /**
     * @Description: 安卓安装apk  Build.VERSION.SDK_INT 获取安卓版本号
     */

    private void installApk(Activity activity, String resultStr) {

        // From API 29 the cached apk is copied into the public Downloads collection and its
        // MediaStore URI is installed. Below that, a FileProvider URI with authority package name
        // + ".fileprovider" is used, which needs that provider declared in the manifest.
        String downloadPath = Environment.getExternalStorageDirectory() + "/Download";
        String fileName = resultStr;
        Uri uri = null;

        if (Build.VERSION.SDK_INT >= 29) {//android 10以上
            downloadPath = activity.getCacheDir().getPath();
            File path = new File(downloadPath);
            File file = new File(path, fileName);
            // 复制到共享目录，这里我直接在这里复制，通常应该复制在异步线程中进行
            FileManagerUtils.copyPrivateToPublic(activity, file.toString(), "", file.getName(), "application/vnd.android.package-archive");
            uri = FileManagerUtils.getFileUri(activity, MediaStore.Downloads.EXTERNAL_CONTENT_URI, resultStr);
        } else {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(downloadPath, fileName));
        }

        CommonUtil.installApk(activity, uri);

    }

    /**
     * Message codes are start 2, downloading 7 (2 + 5), success 0 and fail -1. They must stay
     * distinct compile-time constants because they are the switch labels in mHandler.
     */
    private final int downloadStart = 2;
    private final int downloading = downloadStart + 5;
    private final int downloadSuccess = 0;
    private final int downloadFail = -1;
    /**
     * Created with no Looper argument, so it binds to the thread that constructed this MainModel,
     * which needs a Looper. All download events are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case downloadSuccess://成功
                    // Success dismisses the dialog, while failure only hides it, so the same
                    // instance can be shown again by a later download.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    isDownloading = false;
                    installApk(mActivity, (String) msg.obj);

                    break;
                case downloadFail://失败

                    if (loadingDialog != null) {
                        loadingDialog.hide();
                    }

                    // An APN type of -1 counts as no network and shows the no_network string.
                    // Otherwise the toast includes the failure message in brackets.
                    if (XNetworkUtil.getAPNType(mActivity) == -1) {
                        ToastUtils.clientToastShort(mActivity, mActivity.getString(XResourceUtil.getStringId(mActivity, "no_network")));
                    } else {
                        ToastUtils.clientToastShort(mActivity, Tips.TIPS_ERR_DOWNLOADFAIL + "[" + msg.obj + "]");
                    }
                    isDownloading = false;

                    break;
                case downloadStart://开始
                    // The progress dialog is shown only for a forced update. A non-forced download
                    // runs in the background.
                    int update_switch = MasterAPI.getInstance().getConfigInfo().getUpdate_switch();
                    if (loadingDialog == null) {
                        loadingDialog = new MainLoadingDialog(mActivity, "下载中 0m/0m");
                    }
                    if (update_switch == 1) {
                        loadingDialog.show();
                    }
                    isDownloading = true;
                    break;
                case downloading://下载中
                    if (loadingDialog != null) {
                        loadingDialog.setLoadingText("下载中 " + msg.obj);
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private boolean isUrlOk = false;


    /**
     * 生成上网行为接口需要的时间
     *
     * @param date 日期
     * @return 秒级时间戳, date 为 null 时返回 0
     */
    public static int getSecondTimestamp(Date date) {
        // A null date gives 0. Otherwise milliseconds are reduced to whole seconds through a
        // string. Example: 5678 ms gives 5. Integer.valueOf throws NumberFormatException once the
        // seconds pass 2147483647.
        if (null == date) {
            return 0;
        }
        String timestamp = String.valueOf(date.getTime() / 1000);
        int result = Integer.valueOf(timestamp);
        return result;
    }

    /**
     * Reports that the user is online, through the login behavior endpoint.
     */
    public void uponline() {
        upbehavior(true);
    }

    /**
     * true selects BEHAVIOR_RECORD_LOGIN and false BEHAVIOR_RECORD_LOOUT. Each sends the current
     * time in seconds and Constant.Session_id, is built with the shared Activity field, and only
     * logs the result.
     */
    private void upbehavior(final boolean flag_statu) {

        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("behavior_time", getSecondTimestamp(new Date()));
        paramsGenerate.put("session_id", Constant.Session_id);
        String url = flag_statu ? Constant.BEHAVIOR_RECORD_LOGIN : Constant.BEHAVIOR_RECORD_LOOUT;
        String param = paramsGenerate.getHttpParams(url, 1);
        OkHttpParams httpParams = new OkHttpParams();
        httpParams.put("data", param);
        String prefixurl = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        OkHttp okHttp = OkHttp.getInstance(mActivity);
        okHttp.post(prefixurl, httpParams, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object resultObj) {
                LogUtil.d(Constant.TAG, "上报行为成功");


            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d(Constant.TAG, "上报行为失败");
            }
        });

    }

    /**
     * Reports that the user is offline, through the logout behavior endpoint.
     */
    public void upoffline() {
        upbehavior(false);
    }

}
