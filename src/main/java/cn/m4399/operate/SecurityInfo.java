/*
 * Caches the device id from NetworkProvider in a static field that the first getValue fills.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * 设备的安全标识 (Android ID, 见 NetworkProvider)
 */
final class SecurityInfo {
    private static String value;

    static void init() {
        // Clears the cache, so the next getValue asks NetworkProvider again.
        value = null;
    }

    static String getValue(Context context) {
        // A null from NetworkProvider leaves the cache empty, so NetworkProvider is asked again on
        // every call.
        if (value == null) {
            value = NetworkProvider.getDeviceId();
        }
        return value;
    }
}
