package cn.m4399.operate;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备的安全标识 (Android ID)
 */
final class SecurityInfo {
    private static String value;

    static void init() {
        value = null;
    }

    static String getValue(Context context) {
        if (value == null) {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            value = id == null ? "" : id;
        }
        return value;
    }
}
