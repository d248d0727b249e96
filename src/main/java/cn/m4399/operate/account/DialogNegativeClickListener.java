/*
 * Quick login dialog click handler. After the base listener's click handling, it starts the web
 * OAuth login with the main and backup web URLs from the OAuth model held by the verify callback.
 */
package cn.m4399.operate.account;

import android.view.View;

class DialogNegativeClickListener extends QuickLoginHelper.CloseClickListener {
    final OauthVerifyCallback verifyCallback;

    DialogNegativeClickListener(OauthVerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        verifyCallback.resultCallback.loginManager.startOauthLogin(verifyCallback.resultCallback.activity,
                verifyCallback.oauthModel.webMainUrl, verifyCallback.oauthModel.webBackupUrl,
                verifyCallback.resultCallback.urlProvider);
    }
}
