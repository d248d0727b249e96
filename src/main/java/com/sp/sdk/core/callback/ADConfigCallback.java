/*
 * Receives the ad configuration result as one raw string.
 */
package com.sp.sdk.core.callback;

/**
 * 广告配置回调
 */
public abstract class ADConfigCallback {
    public abstract void onResult(String result);
}
