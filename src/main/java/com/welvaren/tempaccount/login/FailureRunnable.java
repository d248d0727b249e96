/*
 * Carries a failure code and message to TempLoginManager.onFailure when the handler runs it; both
 * fields are fixed at construction.
 */
package com.welvaren.tempaccount.login;

/**
 * Posted through the handler so the failure arrives on the same thread as the other results.
 */
class FailureRunnable implements Runnable {
    final TempLoginManager manager;
    final int code;
    final String msg;

    FailureRunnable(TempLoginManager manager, int code, String msg) {
        this.manager = manager;
        this.code = code;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.manager.onFailure(code, msg);
    }
}
