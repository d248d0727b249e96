/*
 * Gathers device, app and SDK values into one lazily built shared instance and adds them as
 * URL-encoded parameters to a request. Static fields hold values set from outside, such as the
 * game key and the client id and key written by the login manager. Instance fields are filled once
 * when the instance is built. getInstance re-reads only the network name and operator, and only
 * after more than six seconds. appendRequestParams copies the current values into the xutils
 * parameter object and adds a signed ic value.
 */
package com.welvaren.tempaccount.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.welvaren.xutils.c.g;

import java.net.URLEncoder;

public class DeviceInfo {
    /**
     * Leads the string that is signed into the ic parameter.
     */
    public static String sdkType = "0";
    public static int STATE_TEMP = 1;
    public static int STATE_BOUND = 2;
    public static int status;
    public static String gameKey = "";
    public static String clientId = "";
    public static String clientKey = "";
    /**
     * Static and shared by the single instance. Both init and refresh set it, so the six-second
     * window starts from whichever ran last.
     */
    private static long lastRefreshTime;
    private static DeviceInfo instance = null;
    public String appVersion = "";
    public String networkName = "";
    public String operator = "";
    public String screen = "";
    public String did = "";
    public String deviceId = "";
    public String packageType = "";
    public String packageName = "";
    public String channelId = "";
    public String channel = "";
    public String serverId = "0";
    public String areaId = "0";
    public String osName = "android";
    public String deviceType = "android";
    public String comeFrom = "0";
    public String display = "mobile";
    public String responseType = "token";
    public String bkHash = "0";
    public String cd = "0";
    public String reserved = "";
    public String osVersion = "";
    public String deviceModel = "";
    public String appLabel = "";
    public int screenWidth = 0;
    public int screenHeight = 0;

    private DeviceInfo(Context context) {
        init(context);
    }

    public static DeviceInfo getInstance(Context context) {
        // The first call must pass a non-null context because the constructor reads resources from
        // it. Later calls may pass null and then skip the refresh.
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        if (context != null) {
            long now = System.currentTimeMillis();
            // Example: with the last refresh at time t, a call at t+5000 ms reuses the cached
            // network name and operator, while one at t+6001 ms re-reads them. A brand-new
            // instance has just set the time in init, so it is not refreshed again at once.
            if (now - lastRefreshTime > 6000) {
                instance.refresh(context);
            }
        }
        return instance;
    }

    public static boolean isGameKeySet() {
        return !TextUtils.isEmpty(gameKey);
    }

    private void refresh(Context context) {
        this.networkName = NetworkUtil.getNetworkName(context);
        this.operator = SignUtil.getOperator(context);
        lastRefreshTime = System.currentTimeMillis();
    }

    private void init(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.screenWidth = displayMetrics.widthPixels;
        this.screenHeight = displayMetrics.heightPixels;

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // If the package lookup fails, appVersion keeps its empty default.
            this.appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.networkName = NetworkUtil.getNetworkName(context);
        this.operator = SignUtil.getOperator(context);
        this.screen = this.screenWidth + "*" + this.screenHeight;
        String deviceId;
        try {
            // Any failure reading the telephony id, including a missing permission or a null
            // manager, is caught as a Throwable and treated as no id.
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService("phone"));
            deviceId = telephonyManager.getDeviceId();
        } catch (Throwable e) {
            deviceId = null;
        }
        // A missing id is replaced by a fixed string of zeros, so did and deviceId are never null.
        if (deviceId == null) {
            deviceId = "0000000000000";
        }
        this.did = deviceId;
        this.deviceId = deviceId;
        this.channelId = "channel_219";
        // The prefix is stripped, so channelId and channel both end up as the text after
        // "channel_". The second replace finds nothing left to remove.
        this.channelId = this.channelId.replace("channel_", "");
        this.channel = this.channelId.replace("channel_", "");
        this.packageType = "packageType_1";

        String model = Build.MODEL;
        if (model != null) {
            this.deviceModel = model;
        } else {
            this.deviceModel = "";
        }

        String version = Build.VERSION.RELEASE;
        if (version != null) {
            this.osVersion = version;
        } else {
            this.osVersion = "";
        }

        this.appLabel = getAppName(context);
        lastRefreshTime = System.currentTimeMillis();
        this.packageName = context.getPackageName();
        // bkHash replaces its "0" default here and feeds the signed ic parameter.
        this.bkHash = SignUtil.getBkHash();
    }

    private static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String text;

        try {
            // Flag 1 also requests activities, though only applicationInfo is used. A lookup
            // failure yields an empty label.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 1);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            CharSequence charSequence = packageManager.getApplicationLabel(applicationInfo);
            text = charSequence.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            text = "";
        }

        return text;
    }

    /**
     * Each value is URL-encoded with the platform default charset before being added. clientId is
     * the static field, so it reflects the last applyClientKeys call.
     */
    public void appendRequestParams(g params) {
        params.a("client_id", URLEncoder.encode(clientId));
        params.a("channel_id", URLEncoder.encode(this.channelId));
        params.a("serverId", URLEncoder.encode(this.serverId));
        params.a("packageType", URLEncoder.encode(this.packageType));
        params.a("sdkVersion", URLEncoder.encode("2.2.1"));
        params.a("did", URLEncoder.encode(this.did));
        params.a("device_id", URLEncoder.encode(this.deviceId));
        params.a("appVersion", URLEncoder.encode(this.appVersion));
        params.a("osVersion", URLEncoder.encode(this.osVersion));
        params.a("nm", URLEncoder.encode(this.networkName));
        params.a("areaId", URLEncoder.encode(this.areaId));
        params.a("screen", URLEncoder.encode(this.screen));
        params.a("os", URLEncoder.encode(this.osName));
        params.a("comeFrom", URLEncoder.encode(this.comeFrom));
        params.a("display", URLEncoder.encode(this.display));
        params.a("response_type", URLEncoder.encode(this.responseType));
        params.a("mno", URLEncoder.encode(this.operator));
        params.a("deviceType", URLEncoder.encode(this.deviceType));
        params.a("device", URLEncoder.encode(this.deviceModel));
        // For example, sdkType "0" and cd "0" with a bkHash of H give "0|bk:H|cd:0". That string
        // is signed by SignUtil and sent with an M in front.
        String icParam = String.format("%s|bk:%s|cd:%s", sdkType, this.bkHash, this.cd);
        byte[] bytes = icParam.getBytes();
        byte[] signature = SignUtil.sign(bytes);
        // new String decodes the signed bytes with the default charset before URL encoding.
        params.a("ic", URLEncoder.encode("M" + new String(signature)));
    }
}
