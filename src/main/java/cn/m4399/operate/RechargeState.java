/*
 * Keeps the recharge history (count, last type, phone, launch counter) as strings in a
 * PropertiesStore, plus an enabled flag held only in memory. init must run before any getter or
 * setter, because each of them goes through historyStore. Stored numbers are read with
 * SettingsStore.parseIntOr, so missing or malformed values fall back to defaults.
 */
package cn.m4399.operate;

import android.content.Context;

public class RechargeState {

    public static final int SDK_DEFAULT_TYPE_PLACEHOLDER = 0;
    /**
     * Returned by getType when no type is stored or the stored value is not an int.
     */
    public static final int DEFAULT_TYPE = 68;

    /**
     * Not persisted; it starts as false in each process.
     */
    private static boolean enabled = false;

    private static final String KEY_TIMES = "times";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_LAUNCH = "launch";

    private static PropertiesStore historyStore;

    public static void init(Context context) {
        historyStore = new PropertiesStore(
                context, "rec_config", "history");
    }

    public static void incrementTimes() {
        // A read-modify-write: "3" becomes "4", and a missing value becomes "1".
        putValue(KEY_TIMES, String.valueOf(getTimes() + 1));
    }

    public static int getTimes() {
        String timesStr = getValue(KEY_TIMES, null);
        if (timesStr == null) {
            return 0;
        }
        return SettingsStore.parseIntOr(timesStr, 0);
    }

    public static int getType() {
        String typeStr = getValue(KEY_TYPE, null);
        if (typeStr == null) {
            return DEFAULT_TYPE;
        }
        return SettingsStore.parseIntOr(typeStr, DEFAULT_TYPE);
    }

    public static String getPhone() {
        String phoneStr = getValue(KEY_PHONE, "");
        if (phoneStr == null) {
            return "";
        }
        return phoneStr;
    }

    public static boolean isFirstLaunch() {
        String openState = getValue(KEY_LAUNCH, null);
        if (openState == null) {
            return true;
        }
        // True when the key is missing or the stored value is exactly 1. The first
        // incrementLaunchCount stores "1" (still true), and the second stores "2" (false).
        return SettingsStore.parseIntOr(openState, 0) == 1;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        RechargeState.enabled = enabled;
    }

    public static void incrementLaunchCount() {
        String openStr = getValue(KEY_LAUNCH, "0");
        int times = SettingsStore.parseIntOr(openStr, 0);
        putValue(KEY_LAUNCH, String.valueOf(times + 1));
    }

    private static void putValue(String key, String value) {
        historyStore.putValue(key, value);
    }

    public static void setType(int type) {
        putValue(KEY_TYPE, String.valueOf(type));
    }

    public static void setPhone(String phone) {
        // String.valueOf on a null phone stores the text "null".
        putValue(KEY_PHONE, String.valueOf(phone));
    }

    private static String getValue(String key, String defaultValue) {
        return historyStore.getString(key, defaultValue);
    }
}
