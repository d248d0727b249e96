/*
 * Quick login dialog click handler. After the base listener's click handling, it starts the OAuth
 * login with the SMS main and backup URLs from the OAuth model held by the verify callback.
 */
package cn.m4399.operate.account;

import android.view.View;

class DialogPositiveClickListener extends QuickLoginHelper.CloseClickListener {
    final OauthVerifyCallback verifyCallback;

    DialogPositiveClickListener(OauthVerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        verifyCallback.resultCallback.loginManager.startOauthLogin(verifyCallback.resultCallback.activity,
                verifyCallback.oauthModel.smsMainUrl, verifyCallback.oauthModel.smsBackupUrl,
                verifyCallback.resultCallback.urlProvider);
    }
}
