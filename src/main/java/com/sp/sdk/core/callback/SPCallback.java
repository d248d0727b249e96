/*
 * Generic login callback: success carries typed data, failure a code, and login start a message.
 */
package com.sp.sdk.core.callback;

/**
 * SDK 内部登录回调
 */
public abstract class SPCallback<T> {
    public abstract void onSuccess(int code, T data);

    /**
     * @param code 8 切换渠道登录, 202 取消
     */
    public abstract void onFailure(int code);

    public abstract void onStartLogin(int code, String msg);
}
