/*
 * Receives the answer to the quick login check on the loginWithProgress path. When the check
 * succeeds, it shows the quick login dialog with SMS and web listeners. When it fails, it goes
 * straight to the web OAuth page.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResultCallback;

class OauthVerifyCallback implements ResultCallback<Void> {
    final LoginResultCallback resultCallback;
    final QuickLoginHelper quickLoginHelper;
    final OauthModel oauthModel;

    OauthVerifyCallback(LoginResultCallback resultCallback, QuickLoginHelper quickLoginHelper,
                        OauthModel oauthModel) {
        this.resultCallback = resultCallback;
        this.quickLoginHelper = quickLoginHelper;
        this.oauthModel = oauthModel;
    }

    @Override
    public void onResult(ApiResult<Void> result) {
        if (result.isSuccess()) {
            quickLoginHelper.startLogin(resultCallback.activity,
                    new DialogPositiveClickListener(this), new DialogNegativeClickListener(this));
        } else {
            resultCallback.loginManager.startOauthLogin(resultCallback.activity,
                    oauthModel.webMainUrl, oauthModel.webBackupUrl, resultCallback.urlProvider);
        }
        // Dismisses the loading dialog that LoginResultCallback left open, whichever branch ran.
        resultCallback.progressDialog.dismiss();
    }
}
