/*
 * Static helpers for null-tolerant text checks, map lookups with defaults and debug logging, plus
 * turning a throwable's stack trace into a string.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * 参数取值与错误记录的小工具
 */
final class ErrorLogger {

    static String normalize(String text) {
        return text == null ? "" : text;
    }

    static String getParam(Map<String, String> params, String key, String defaultValue) {
        return getOrDefault(params, key, defaultValue);
    }

    static String getOrDefault(Map<String, String> params, String key, String defaultValue) {
        // A key that is present with a null value counts as missing, so {"k": null} with default
        // "d" gives "d".
        if (params == null || !params.containsKey(key) || params.get(key) == null) {
            return defaultValue;
        }
        return params.get(key);
    }

    static boolean isBlank(String text) {
        // Whitespace-only text is blank: "  " gives true here, while isEmpty gives false for it.
        return text == null || text.trim().length() == 0;
    }

    static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    static void record(String message) {
        Logger.debug(message);
    }

    static String stackTraceOf(Throwable error) {
        StringWriter writer = new StringWriter();
        // The PrintWriter writes into the StringWriter's buffer, so the returned text is the whole
        // printed trace.
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
