/*
 * Holds process-wide SDK state in static fields: the application context, package name, phone,
 * display metrics and a device-info JSON string. init must run before the static getters return
 * anything but null. The singleton instance only reaches the setters and buildDeviceInfo, and
 * these write the same statics.
 */
package cn.m4399.operate;

import android.content.Context;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkContext {
    private static SdkContext INSTANCE;
    private static Context appContext;
    private static String packageName;
    private static String phone;
    private static String deviceInfo;
    private static DisplayMetrics displayMetrics;

    private SdkContext() {
    }

    public static Context getContext() {
        return appContext;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return displayMetrics;
    }

    /**
     * Creates the instance lazily; because of synchronized, concurrent first calls share one
     * object.
     */
    public static synchronized SdkContext getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SdkContext();
        }
        return INSTANCE;
    }

    public static String getPackageName2() {
        return packageName;
    }

    public static String getPhone() {
        return phone;
    }

    private static void loadDisplayMetrics() {
        displayMetrics = appContext.getResources().getDisplayMetrics();
    }

    /**
     * Adds or replaces NETWORK_TYPE in the stored JSON and saves the result back; if the stored
     * string does not parse, it is returned unchanged.
     */
    public String buildDeviceInfo() {
        try {
            JSONObject json = new JSONObject(deviceInfo);
            json.put("NETWORK_TYPE", NetworkProvider.getNetworkType());
            deviceInfo = json.toString();
        } catch (JSONException ignored) {
        }
        return deviceInfo;
    }

    public void init(Context context) {
        // Stores the application context, not the passed context, so an Activity is not kept in a
        // static field.
        SdkContext.appContext = context.getApplicationContext();
        packageName = SdkContext.appContext.getPackageName();
        RechargeState.init(SdkContext.appContext);
        SdkContext.phone = NetworkProvider.getPhone();

        loadDisplayMetrics();
    }

    public void setDeviceInfo(String deviceInfo) {
        SdkContext.deviceInfo = deviceInfo;
    }

    public void setPhone(String phone) {
        SdkContext.phone = phone;
        // Refreshes NETWORK_TYPE first and then adds PHONE, so both keys are current after this
        // call.
        String deviceInfo = buildDeviceInfo();
        try {
            JSONObject json = new JSONObject(deviceInfo);
            json.put("PHONE", phone);
            SdkContext.deviceInfo = json.toString();
        } catch (JSONException ignored) {
        }
    }
}
