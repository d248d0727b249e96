/*
 * Stand-in for the X5 browser kernel SDK (a browser engine that can't be had here). The SDK's pages
 * use the platform WebView, so initialisation only reports that the X5 kernel did not load.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Loaded);
    }

    /**
     * Both callbacks run at once on the calling thread, whereas the X5 SDK initialises its kernel
     * in the background and reports later.
     */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
