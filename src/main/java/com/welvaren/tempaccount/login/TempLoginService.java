/*
 * The caller-facing entry point for requesting a temporary uid, cancelling the request, and
 * releasing resources.
 */
package com.welvaren.tempaccount.login;

import com.welvaren.tempaccount.OnGetTempUserCallBack;

public interface TempLoginService {

    void getTempUid(long time, OnGetTempUserCallBack callback);

    void cancel();

    void release();
}
