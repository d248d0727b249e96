/*
 * Handles the result of fetching a key from the network and chooses the next login step. Failures
 * and unusable values are posted as failures, and a usable value starts tempLogin.
 */
package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.login.callback.KeyFetchCallback;
import com.welvaren.tempaccount.util.TempLogger;

class KeyFetchHandler implements KeyFetchCallback {
    final TempLoginManager manager;

    KeyFetchHandler(TempLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailed(int code, String msg) {
        TempLogger.logInfo("get key failed : " + msg);
        this.manager.postFailure(code, msg);
    }

    @Override
    public void onKeyFetched(String text) {
        // getConfig turns the fetched text into a device id. A null result ends with a null user.
        // Empty text or the text "null" is reported as error -20, which ErrorCodeMapper turns into
        // -3.
        String did = this.manager.accountStore.getConfig(text);
        if (did == null) {
            this.manager.postUser(null);
        } else if (did.length() != 0 && !did.equalsIgnoreCase("null")) {
            this.manager.accountStore.tempLogin(did, this.manager.tempLoginListener);
        } else {
            this.manager.postFailure(-20, "use net key decode failed");
        }
    }
}
