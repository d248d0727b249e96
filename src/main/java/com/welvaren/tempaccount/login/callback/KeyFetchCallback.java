/*
 * Reports the outcome of fetchKey: the fetched key, or a failure code and message.
 */
package com.welvaren.tempaccount.login.callback;

public interface KeyFetchCallback {

    void onFailed(int code, String msg);

    void onKeyFetched(String key);
}
