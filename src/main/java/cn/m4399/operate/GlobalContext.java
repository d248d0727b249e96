/*
 * Holds the process-wide Context in one instance, filled lazily from AppContext on first access
 * and read again while it is still null.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * 进程内的应用 Context
 */
final class GlobalContext {
    private static final GlobalContext INSTANCE = new GlobalContext();
    Context context;

    static GlobalContext getInstance() {
        if (INSTANCE.context == null) {
            INSTANCE.context = AppContext.getAppContext();
        }
        return INSTANCE;
    }
}
