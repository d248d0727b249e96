/*
 * Reports the outcome of tempLogin: the temporary user, or a failure code and message.
 */
package com.welvaren.tempaccount.login.callback;

import com.welvaren.tempaccount.TempUser;

public interface TempLoginCallback {

    void onFailed(int code, String msg);

    void onSuccess(TempUser user);
}
