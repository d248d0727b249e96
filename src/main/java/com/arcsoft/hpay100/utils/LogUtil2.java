/*
 * Works the same as LogUtil.debug: the message is written at debug level through Log.d.
 */
package com.arcsoft.hpay100.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class LogUtil2 {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
