/*
 * Static getters and setters over one private file, reopened through the application context on
 * each call. Writes use apply, so they reach memory at once and the disk later.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, kept in one SharedPreferences file.
 */
public class StorageHelper {
    private static final String PREFS_NAME = "m4399_operate_settings";

    private static SharedPreferences prefs() {
        return AppContext.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply returns before the disk write; a read right after sees the new value, but the
        // write can be lost if the process dies first.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        // If the key holds a value of another type, the SharedPreferences getter throws
        // ClassCastException.
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        // Removing a key that is not there changes nothing.
        prefs().edit().remove(key).apply();
    }
}
