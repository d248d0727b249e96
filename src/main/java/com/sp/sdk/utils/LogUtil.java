package com.sp.sdk.utils;

import android.util.Log;

/**
 * 日志, 仅在调试模式下输出
 */
public class LogUtil {

    public static boolean isDebug = false;

    private static final String TAG = "SPSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
