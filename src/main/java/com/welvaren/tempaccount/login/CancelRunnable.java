/*
 * Cancels the active temp-login request on the handler thread. When the account store reports a
 * request in progress, it resets the store and tells the caller's callback through onCancel.
 */
package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.util.TempLogger;

class CancelRunnable implements Runnable {
    final TempLoginManager manager;

    CancelRunnable(TempLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Does nothing unless a request is active, matching the failure path.
        if (!this.manager.accountStore.isRequestActive()) {
            return;
        }
        TempLogger.logInfo("event => cancel is call");
        // The store is reset before the callback runs, so the request is no longer active when
        // onCancel is called.
        this.manager.accountStore.reset();
        if (
                this.manager.callback != null) {
            TempLogger.logInfo("event => callBack onCancel");
            this.manager.callback.onCancel();
        }
    }
}
