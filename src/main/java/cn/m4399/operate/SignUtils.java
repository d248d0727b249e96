/*
 * Builds the sign text from the URL path, the sorted parameters and the time, and hashes it with
 * Md5Util.
 */
package cn.m4399.operate;

import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs a request: the MD5 of the request path, the parameters sorted by name as "k=v" joined
 * with "&", and the time in seconds.
 */
public class SignUtils {

    public static String createSign(String time, Map<String, String> params, String url) {
        StringBuilder text = new StringBuilder(String.valueOf(Uri.parse(url).getPath()));
        // TreeMap sorts keys in String order; path "/a", params b=2 and a=1, and time 100 give
        // "/a&a=1&b=2&time=100".
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            // The separator is skipped only while the text is empty, which happens only with an
            // empty path, so the text never starts with "&".
            text.append(text.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        text.append("&time=").append(time);
        return Md5Util.stringMd5(text.toString());
    }
}
