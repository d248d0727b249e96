package com.sp.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.sp.sdk.entity.InstallAppInfo;

/**
 * 设备标识
 */
public class XDeviceManager {

    private static final String EMPTY_ID = "00000000-0000-0000-0000-000000000000";

    private static final XDeviceManager INSTANCE = new XDeviceManager();

    private String oaid;

    public static XDeviceManager getInstance() {
        return INSTANCE;
    }

    public void setOAID(String oaid) {
        this.oaid = oaid;
    }

    /**
     * 设备号: 有 OAID 时用 OAID, 否则用 ANDROID_ID, 都没有时为全 0
     */
    public String getImei(Context context) {
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? EMPTY_ID : androidId;
    }

    public static InstallAppInfo getInstallAppInfo(Context context, String packageName) {
        InstallAppInfo info = new InstallAppInfo();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            info.setInstall(true);
            info.setVersionCode(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            info.setInstall(false);
        }
        return info;
    }
}
