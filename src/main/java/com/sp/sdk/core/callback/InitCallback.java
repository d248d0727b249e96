package com.sp.sdk.core.callback;

/**
 * 初始化回调
 */
public abstract class InitCallback {
    /**
     * @param code 1 成功, 404 失败
     * @param msg  信息
     */
    public abstract void onResult(int code, String msg);
}
