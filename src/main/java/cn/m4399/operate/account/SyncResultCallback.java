/*
 * Closes the sync-user dialog once the sync request returns, then forwards the result, success or
 * failure, to the callback held by the SyncConfirmListener.
 */
package cn.m4399.operate.account;

import android.content.DialogInterface;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserAccount;

class SyncResultCallback implements ResultCallback<UserAccount> {
    final SyncConfirmListener listener;
    final DialogInterface dialog;

    SyncResultCallback(SyncConfirmListener listener, DialogInterface dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onResult(ApiResult<UserAccount> syncResult) {
        // The dialog is dismissed before the callback runs, on success and on failure alike.
        dialog.dismiss();
        listener.callback.onResult(syncResult);
    }
}
