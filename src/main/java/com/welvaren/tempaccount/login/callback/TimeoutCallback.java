/*
 * Single-method callback given to startTimeout; TimeoutHandler implements it.
 */
package com.welvaren.tempaccount.login.callback;

public interface TimeoutCallback {

    void onTimeout();
}
