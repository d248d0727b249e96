/*
 * Being an interface rather than an abstract class, it can take a lambda.
 */
package com.sp.sdk.core.callback;

/**
 * 原生接口回调, 返回服务端的 json
 */
public interface NativeCallback {
    void onResult(String json);
}
