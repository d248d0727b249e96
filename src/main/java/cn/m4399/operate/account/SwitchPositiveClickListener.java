/*
 * Quick login dialog click handler. After the base listener's click handling, it opens the web
 * switch page with binding allowed.
 */
package cn.m4399.operate.account;

import android.view.View;

class SwitchPositiveClickListener extends QuickLoginHelper.CloseClickListener {
    final QuickLoginCheckCallback checkCallback;

    SwitchPositiveClickListener(QuickLoginCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        checkCallback.loginManager.startSwitchUser(true, checkCallback.activity);
    }
}
