/*
 * Adds the caller's package name and the current Unix time, in whole seconds, to a request
 * parameter map. Any existing "package" or "time" entries are overwritten.
 */
package com.arcsoft.hpay100.utils;

import android.content.Context;

import java.util.Map;

/**
 * 请求的公共参数: 应用包名与请求时间 (秒)
 */
public class ParamsHelper {

    @SuppressWarnings("unchecked")
    public static void appendParams(Context context, Map params) {
        params.put("package", context.getPackageName());
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
    }
}
