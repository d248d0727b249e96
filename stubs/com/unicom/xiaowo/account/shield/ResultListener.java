/*
 * Stand-in for the Unicom one-key login SDK (a carrier sign-in service that can't be had here):
 * its result callback, which receives the answer as JSON text.
 */
package com.unicom.xiaowo.account.shield;

public interface ResultListener {

    void onResult(String json);
}
