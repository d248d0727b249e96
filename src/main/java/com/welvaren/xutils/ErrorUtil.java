/*
 * Turns an "error <code>" text into a number, and a number into a user message. The -1 that
 * getErrorCode returns for other text falls into the generic network message.
 */
package com.welvaren.xutils;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ErrorUtil {
    /**
     * The match is anchored after leading spaces and ignores case: "ERROR: 503" yields 503, while
     * "no error 5" yields -1.
     */
    private static final Pattern ERROR_CODE = Pattern.compile("(?i)^\\s*error\\D*(\\d+)");

    /**
     * The code of an error text such as "error 404"; -1 for any other text.
     */
    public static int getErrorCode(String text) {
        if (text == null) {
            return -1;
        }
        Matcher matcher = ERROR_CODE.matcher(text);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }

    public static String getErrorMessage(Context context, int code) {
        if (code >= 500) {
            return "服务器错误(" + code + ")";
        }
        if (code == 404) {
            return "请求地址不存在(" + code + ")";
        }
        return "网络错误(" + code + ")";
    }
}
