/*
 * Given to startTimeout; on expiry it raises a failure with code -2 and the message "time out".
 * The failure goes through postFailure, so the caller receives it like any other failure.
 */
package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.login.callback.TimeoutCallback;
import com.welvaren.tempaccount.util.TempLogger;

/**
 * Ends the request with -2 when the whole chain takes longer than the caller allowed.
 */
class TimeoutHandler implements TimeoutCallback {
    final TempLoginManager manager;

    TimeoutHandler(TempLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTimeout() {
        TempLogger.logInfo("event => timeout");
        this.manager.postFailure(-2, "time out");
    }
}
