package com.sp.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class XNetworkUtil {

    /**
     * @return 1 WIFI, 2 移动网络, -1 无网络
     */
    public static int getAPNType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static String getNetworkType(Context context) {
        switch (getAPNType(context)) {
            case 1:
                return "WIFI";
            case 2:
                return "MOBILE";
            default:
                return "NONE";
        }
    }
}
