/*
 * Receives the answer to the quick login check on the LoginManager.login path. When the check
 * succeeds, it shows the quick login dialog with the two switch listeners. When it fails, it opens
 * the web switch page with binding allowed.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResultCallback;

class QuickLoginCheckCallback implements ResultCallback<Void> {
    final LoginManager loginManager;
    final QuickLoginHelper quickLoginHelper;
    final Activity activity;

    QuickLoginCheckCallback(LoginManager loginManager,
                            QuickLoginHelper quickLoginHelper, Activity activity) {
        this.loginManager = loginManager;
        this.quickLoginHelper = quickLoginHelper;
        this.activity = activity;
    }

    @Override
    public void onResult(ApiResult<Void> result) {
        if (result.isSuccess()) {
            quickLoginHelper.startLogin(activity,
                    new SwitchNegativeClickListener(this), new SwitchPositiveClickListener(this));
        } else {
            loginManager.startSwitchUser(true, activity);
        }
    }
}
