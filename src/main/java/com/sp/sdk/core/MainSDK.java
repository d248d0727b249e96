/*
 * Static entry point that sets the SDK up once per process. init stores the channel implementation
 * in MainController, starts the X5 web core and loads two asset property files into static maps.
 * It then sets the review flag and starts ads, Bugly and, if enabled, JPush. The static getters
 * expose those maps to the rest of the SDK, so getSdkBaseConfig and getGameConfig return null
 * until init has loaded them.
 */
package com.sp.sdk.core;

import android.content.Context;
import android.util.Log;

import com.sp.sdk.logic.Constant;
import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.plugin.JPushApi;
import com.sp.sdk.utils.SDKManagerUtils;
import com.sp.sdk.utils.XDevicesUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Map;

/**
 * 主入口类
 */
public class MainSDK {
    /**
     * 插件配置信息
     */
    private static Map<String, String> mSdkBaseConfig;
    /**
     * 游戏配置信息
     */
    private static Map<String, String> mGameConfig;
    /**
     * 今日头条广告
     */
    private static int jrttStatus;
    /**
     * 广点通广告
     */
    private static int gdtStatus;
    /**
     * 百度广告
     */
    private static int baiduStatus;
    /**
     * 快手广告
     */
    private static int kuaishouStatus;

    /***
     * 是否审核中
     */
    public static boolean isReview;

    /**
     * 主要初始化工作
     */
    public static void init(final Context pCurrentActivity, IChannelAPI pChannelAPI, boolean isReleaseMode) {
        //渠道支持
        MainController.getInstance().setChannelAPI(pChannelAPI);
        //初始化内核加载X5
        QbSdk.initX5Environment(pCurrentActivity, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {}

            @Override
            public void onViewInitFinished(boolean b) {
                // Only logs whether the X5 core loaded; nothing else in init depends on this
                // result.
                Log.d(Constant.TAG, " x5内核加载是否成功 " + b);
            }
        });

        //plugin_config 加载插件配置
        mSdkBaseConfig = SDKManagerUtils.getAssetPropConfig(pCurrentActivity, "plugin_config.properties");
        // A null map means the asset could not be read. init stops with a RuntimeException before
        // game_config is even read, so both files must exist in assets.
        if (null == mSdkBaseConfig) {
            throw new RuntimeException("文件'plugin_config.properties'未找到,请添加该文件至Assets目录下");
        }
        //game_config 加载游戏配置
        mGameConfig = SDKManagerUtils.getAssetPropConfig(pCurrentActivity, "game_config.properties");
        if (null == mGameConfig) {
            throw new RuntimeException("文件'game_config.properties'未找到,请添加该文件至Assets目录下");
        }
        //渠道标识
        String spChannel = mGameConfig.get("sp_channel");
        // Passing isReleaseMode as true forces isReview to true. Otherwise is_review must be
        // exactly "1"; any other value or a missing key leaves isReview as it was, which is false
        // by default.
        if (isReleaseMode) {
            MainSDK.isReview = isReleaseMode;
        } else {
            String isReview = mGameConfig.get("is_review");
            if ("1".equals(isReview)) {
                MainSDK.isReview = true;
            }
        }

        //初始化广告平台
        AdSystem.getInstance().init(pCurrentActivity);
        //初始化BUGLY
        initBugly(pCurrentActivity, mSdkBaseConfig.get("bugly_id"));
        //初始化JPUSH
        if (Integer.parseInt(mSdkBaseConfig.get("SDK_JPUSH")) == 1) {
            // Reached only when SDK_JPUSH parses to 1, e.g. "1" or "01". A missing or non-numeric
            // value makes Integer.parseInt throw NumberFormatException out of init, after ads and
            // Bugly have already started.
            JPushApi.getInstance().init(pCurrentActivity);
        }
    }

    public static Map<String, String> getSdkBaseConfig() {
        return mSdkBaseConfig;
    }

    public static Map<String, String> getGameConfig() {
        return mGameConfig;
    }

    public static int getJrttType() {
        return jrttStatus;
    }

    public static int getGdtType() {
        return gdtStatus;
    }

    public static int getBaiduStatus() {
        return baiduStatus;
    }

    public static int getKuaiShouStatus() {
        return kuaishouStatus;
    }

    /**
     * 第三方 Bugly
     */
    private static void initBugly(Context pContext, String pAppId){
        String packageName = pContext.getPackageName();
        // The process name decides the upload flag below. With package "com.example.game", the
        // process "com.example.game" or a null name gives true, while "com.example.game:push"
        // gives false.
        String processName = XDevicesUtil.getAppProcessName(pContext);
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(pContext);
        strategy.setAppPackageName(packageName); // 设置app包名
        strategy.setAppVersion(SDKManagerUtils.getVersionName(pContext)); //App的版本

        //设置是否为上报进程
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        //初始化
        CrashReport.initCrashReport(pContext, pAppId, false);
    }
}
