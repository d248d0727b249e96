/*
 * Static readers of device and network facts. Each call fetches its system service anew through
 * AppContext's application context, so nothing is cached between calls. model and systemVersion
 * are read from Build once, when the class loads. Only the two telephony readers catch failures;
 * getDeviceId, getScreenResolution and getNetworkType let exceptions reach the caller.
 */
package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * What the device tells about itself and its network. Values the system withholds (no permission,
 * no SIM) are "".
 */
public class NetworkProvider {
    public static final String model = Build.MODEL;
    public static final String systemVersion = Build.VERSION.RELEASE;

    private static Context context() {
        return AppContext.getAppContext();
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The Android id of this device and app signer.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes an empty string, matching the other readers.
        return id == null ? "" : id;
    }

    public static String getScreenResolution() {
        DisplayMetrics metrics = context().getResources().getDisplayMetrics();
        // Width first, then height, joined by "*": a screen 1080 wide and 1920 tall gives
        // "1080*1920".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getImsi() {
        try {
            String imsi = telephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getPhone() {
        try {
            String phone = telephony().getLine1Number();
            return phone == null ? "" : phone;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * "WIFI", "MOBILE", ... or "" without a connection.
     */
    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both end as an empty string instead of
        // throwing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }
}
