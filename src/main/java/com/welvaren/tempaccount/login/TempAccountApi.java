/*
 * Abstracts the steps that one temporary-user request chains: a timeout, fetching a key,
 * transforming a game key, and logging in by device id, plus the stored config and account.
 * isRequestActive and reset bracket one request: UserResultRunnable delivers a user only while a
 * request is active, and resets before it calls back.
 */
package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.login.callback.KeyFetchCallback;
import com.welvaren.tempaccount.login.callback.KeyTransformCallback;
import com.welvaren.tempaccount.login.callback.TempLoginCallback;
import com.welvaren.tempaccount.login.callback.TimeoutCallback;

/**
 * The requests and the local store behind one temporary-user request.
 */
public interface TempAccountApi {

    void startTimeout(long delayMillis, TimeoutCallback timeoutCallback);

    void fetchKey(KeyFetchCallback listener);

    void tempLogin(String did, TempLoginCallback listener);

    void transformKey(String gamekey, KeyTransformCallback listener);

    String getAppKey();

    String getDeviceId();

    String getKeyName();

    void release();

    boolean isSupported();

    String getConfig(String configKey);

    void reset();

    void clearTempAccount();

    boolean isRequestActive();
}
