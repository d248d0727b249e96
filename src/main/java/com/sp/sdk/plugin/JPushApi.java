/*
 * Loads a push-notification implementation by reflection and initialises it when init is called on
 * the shared instance. A missing or incompatible class only prints a stack trace and leaves
 * apiManager null.
 */
package com.sp.sdk.plugin;

import android.content.Context;

import com.plugin.interfaces.IPushSystem;

public class JPushApi {
    private IPushSystem apiManager;

    private static class SingletonHolder {
        private static final JPushApi INSTANCE = new JPushApi();
    }

    public static JPushApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private JPushApi() {

    }


    public void init(Context context) {
        try {
            Class<?> clazz = Class.forName("com.plugin.jpush.manager.JPushManager");
            apiManager = (IPushSystem) clazz.newInstance();
            apiManager.init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
