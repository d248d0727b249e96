/*
 * Two-outcome callback that passes a message string on success or on error.
 */
package com.sp.sdk.core.callback;

/**
 * 通用回调
 */
public abstract class SPCommonCallback {
    public abstract void onSuccess(String msg);

    public abstract void onError(String msg);
}
