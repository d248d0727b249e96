/*
 * Receives the one outcome of a temporary-user request: a user, which may be null, a failure code
 * and message, or a cancel.
 */
package com.welvaren.tempaccount;

/**
 * The caller's callback for one temporary-user request; every call arrives on the thread of the
 * manager's handler.
 */
public interface OnGetTempUserCallBack {

    /**
     * A null user means the device holds no stored id.
     */
    void onSuccess(TempUser user);

    void onFailed(int code, String msg);

    void onCancel();
}
