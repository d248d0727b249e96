/*
 * Reports a real-name info lookup as a status code plus message.
 */
package com.sp.sdk.core.callback;

/**
 * 实名信息回调
 */
public abstract class GetCertificationInfoCallback {
    public abstract void onResult(int code, String msg);
}
