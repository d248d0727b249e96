package com.sp.sdk.core.callback;

/**
 * 激励视频广告
 */
public abstract class RewardVideoCallback {
    /**
     * 激励视频回调接口
     * @param pShowSuccess 状态
     */
    public abstract void onResult(String pShowSuccess);
}
