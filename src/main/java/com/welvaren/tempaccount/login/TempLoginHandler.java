/*
 * Passes the outcome of the final tempLogin call back to the manager. The manager posts either the
 * user or the failure code and message onto its handler.
 */
package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.login.callback.TempLoginCallback;
import com.welvaren.tempaccount.util.TempLogger;

class TempLoginHandler implements TempLoginCallback {
    final TempLoginManager manager;

    TempLoginHandler(TempLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailed(int code, String msg) {
        TempLogger.logInfo("temp login failed : " + code);
        this.manager.postFailure(code, msg);
    }

    @Override
    public void onSuccess(TempUser user) {
        TempLogger.logInfo("temp login success");
        this.manager.postUser(user);
    }
}
