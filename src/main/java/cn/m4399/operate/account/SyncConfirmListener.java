/*
 * Handles the confirm button of the sync-user dialog by posting a sync request for the OAuth
 * result's user. SyncResultCallback then dismisses the dialog and passes the result on to the
 * stored callback.
 */
package cn.m4399.operate.account;

import android.content.DialogInterface;

import cn.m4399.operate.ResultCallback;

class SyncConfirmListener implements DialogInterface.OnClickListener {
    final OauthModel oauthModel;
    final ResultCallback callback;

    SyncConfirmListener(OauthModel oauthModel, ResultCallback callback) {
        this.oauthModel = oauthModel;
        this.callback = callback;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // The dialog stays open until the request finishes, because SyncResultCallback dismisses
        // it only then.
        SyncGameUserHelper.syncGameUser(oauthModel.user, new SyncResultCallback(SyncConfirmListener.this, dialog));
    }
}
