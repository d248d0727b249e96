package com.sp.sdk.core.callback;

/**
 * 实名信息回调
 */
public abstract class CertificationInfoCallback {
    /**
     * @param code 9 未实名, 10 已实名未成年, 11 已实名成年
     * @param age  年龄
     * @param msg  信息
     */
    public abstract void onResult(int code, int age, String msg);
}
