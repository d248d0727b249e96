/*
 * Keeps the test address in a volatile static field that resolve reads on every call to rewrite
 * request urls.
 */
package cn.m4399.operate;

import android.text.TextUtils;

/**
 * The one switch between the live servers and the test environment. With the test environment on,
 * every request URL "scheme://host/path" goes to "<test address>/host/path" instead; the test
 * address is the setting KEY_TEST_ADDRESS.
 */
public class ServerEnv {
    public static final String KEY_TEST_ADDRESS = "key_server_environment_address";
    public static final String CAPTCHA_URL = "https://m.4399api.com/openapiv2/oauth-captcha.html";
    private static volatile String testAddress;

    public static void setEnvironment(boolean test) {
        // The stored address is read only here, so changing it later takes effect after another
        // call; a missing setting keeps the live servers even with test on.
        testAddress = test ? StorageHelper.getString(KEY_TEST_ADDRESS, null) : null;
    }

    public static String resolve(String url) {
        String address = testAddress;
        if (TextUtils.isEmpty(address) || url == null) {
            return url;
        }
        int hostStart = url.indexOf("://");
        // Urls without a scheme and urls already rewritten, which start with the test address,
        // come back unchanged, so resolving twice does nothing more.
        if (hostStart < 0 || url.startsWith(address)) {
            return url;
        }
        return address.replaceAll("/+$", "") + "/" + url.substring(hostStart + 3);
    }
}
