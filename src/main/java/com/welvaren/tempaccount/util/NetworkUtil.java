/*
 * Names the active network type in lower case, using ConnectivityManager. Having no active network
 * gives the empty string, and so does any exception, including one caused by a missing service.
 */
package com.welvaren.tempaccount.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * "wifi", "mobile" and so on, or "" without a connection.
     */
    public static String getNetworkName(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName().toLowerCase();
        } catch (Throwable e) {
            return "";
        }
    }
}
