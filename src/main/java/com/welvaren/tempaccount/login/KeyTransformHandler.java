/*
 * Relays the result of the key transform step. A failure goes through the manager's posted failure
 * path, and the returned client id and key go to applyClientKeys, which continues the login.
 */
package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.login.callback.KeyTransformCallback;
import com.welvaren.tempaccount.util.TempLogger;

class KeyTransformHandler implements KeyTransformCallback {
    final TempLoginManager manager;
    KeyTransformHandler(TempLoginManager manager) {
        this.manager = manager;
    }
    @Override
    public void onFailed(int errorCode, String errorMsg) {
        TempLogger.logInfo("key transform failed : " + errorMsg);
        this.manager.postFailure(errorCode, errorMsg);
    }
    @Override
    public void onTransformed(String clientId, String clientKey) {
        this.manager.applyClientKeys(clientId, clientKey);
    }
}
