/*
 * Reports the outcome of claiming a red packet as a raw string.
 */
package com.sp.sdk.core.callback;

/**
 * 红包领取回调
 */
public abstract class ReceiveCallback {
    public abstract void onResult(String result);
}
