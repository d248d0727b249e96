/*
 * Singleton facade over an OAID module that may be absent: it tries once to create the module's
 * manager and forwards each call to it when it exists.
 */
package com.sp.sdk.plugin;

import android.content.Context;

import com.plugin.interfaces.OaIdSystem;
import com.plugin.interfaces.PluginListener;

/**
 * Loads the OAID implementation by reflection, so the app still builds and runs when that module
 * is absent; every call is then a no-op.
 */
public class OaIdApi {
    private OaIdSystem apiManager;

    /**
     * The holder class is initialized on the first getInstance call, so the reflective lookup runs
     * once, lazily, under the JVM's class-initialization lock.
     */
    private static class SingletonHolder {
        private static final OaIdApi INSTANCE = new OaIdApi();
    }

    public static OaIdApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private OaIdApi() {
        try {
            Class<?> clazz = Class.forName("com.plugin.oaid.manager.OaIdManager");
            // newInstance needs a public no-argument constructor. Any failure, including a missing
            // class or a wrong type, is caught and leaves apiManager null.
            apiManager = (OaIdSystem) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initJLib(Context context) {
        if (apiManager != null) {
            apiManager.initJLibrary(context);
        }
    }

    public boolean isInitJLibrary() {
        return apiManager != null && apiManager.isJLibraryInit();
    }

    public void init(Context context, PluginListener listener) {
        if (apiManager != null) {
            apiManager.init(context, listener);
        }
    }

    public String getOAID() {
        // Returns an empty string, not null, when the module is absent.
        return apiManager == null ? "" : apiManager.getOaId();
    }
}
