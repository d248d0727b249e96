/*
 * Adds device model, OS release and package name to a copy of the given parameters and returns the
 * map as JSON text.
 */
package cn.m4399.operate;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 收集系统信息: 在给定参数上加上机型、系统版本与包名, 以 JSON 文本返回
 */
final class SystemInfoService {

    @SuppressWarnings("unchecked")
    static String collect(Context context, HashMap params) {
        // Copies params so the caller's map is left unchanged; null gives an empty map.
        HashMap<String, Object> info = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
        // These keys overwrite any entries of the same name in params.
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("package", context.getPackageName());
        return new JSONObject(info).toString();
    }
}
