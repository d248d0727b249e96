/*
 * Reports the QR-code login outcome as one raw result string.
 */
package com.sp.sdk.core.callback;

/**
 * 扫码登录回调
 */
public abstract class QrCodeLoginCallback {
    public abstract void onResult(String result);
}
