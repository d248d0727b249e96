/*
 * Reports the outcome of transformKey: a client id and client key, or a failure.
 */
package com.welvaren.tempaccount.login.callback;

public interface KeyTransformCallback {

    void onFailed(int code, String msg);

    void onTransformed(String clientId, String clientKey);
}
