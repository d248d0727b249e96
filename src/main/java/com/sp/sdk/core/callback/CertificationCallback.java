package com.sp.sdk.core.callback;

/**
 * 实名认证回调
 */
public abstract class CertificationCallback {
    /**
     * @param code 1 认证成功, 404 未认证
     * @param msg  信息
     */
    public abstract void onResult(int code, String msg);
}
