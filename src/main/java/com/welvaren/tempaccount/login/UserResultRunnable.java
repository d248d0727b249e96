/*
 * Delivers a temporary user to the manager's callback on the handler's thread. It first checks the
 * store's active flag, so a result that arrives while no request is active is dropped. It resets
 * the store before calling onSuccess. When the callback is null, the reset still happens and the
 * user is discarded.
 */
package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.util.TempLogger;

/**
 * Posted through the handler so the user arrives on the same thread as the other results.
 */
class UserResultRunnable implements Runnable {
    final TempLoginManager manager;
    final TempUser user;

    UserResultRunnable(TempLoginManager manager, TempUser user) {
        this.manager = manager;
        this.user = user;
    }

    @Override
    public void run() {
        // Like the failure and cancel paths, a result is only delivered while a request runs.
        if (!this.manager.accountStore.isRequestActive()) {
            return;
        }
        TempLogger.logInfo("event => callBack onSuccess");
        this.manager.accountStore.reset();
        if (this.manager.callback != null) {
            this.manager.callback.onSuccess(user);
        }
    }
}
