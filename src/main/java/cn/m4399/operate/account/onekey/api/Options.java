/*
 * A fluent holder for one-key login setup, where each setter stores its value and returns this.
 * Until they are set, the context is null and debugging is off.
 */
package cn.m4399.operate.account.onekey.api;

import android.content.Context;

public final class Options {
    private Context mAppContext;
    private boolean mDebuggable;

    /**
     * 传递上下文。
     *
     * @param context 全局上下文。
     */
    public Options appContext(Context context) {
        mAppContext = context;
        return this;
    }

    /**
     * 指定是否开启调试。
     *
     * @param enabled {@code true} 开启调试，相反则不开启。
     */
    public Options debuggable(boolean enabled) {
        mDebuggable = enabled;
        return this;
    }

    public Context appContext() {
        return mAppContext;
    }

    public boolean debuggable() {
        return mDebuggable;
    }
}
