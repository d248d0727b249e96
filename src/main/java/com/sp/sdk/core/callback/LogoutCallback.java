/*
 * Notifies the game, with no arguments, that logout has completed.
 */
package com.sp.sdk.core.callback;

/**
 * 注销回调
 */
public abstract class LogoutCallback {
    public abstract void onResult();
}
