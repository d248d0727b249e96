/*
 * Quick login dialog click handler. After the base listener's click handling, it opens the web
 * switch page with binding not allowed.
 */
package cn.m4399.operate.account;

import android.view.View;

class SwitchNegativeClickListener extends QuickLoginHelper.CloseClickListener {
    final QuickLoginCheckCallback checkCallback;

    SwitchNegativeClickListener(QuickLoginCheckCallback checkCallback) {
        this.checkCallback = checkCallback;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        checkCallback.loginManager.startSwitchUser(false, checkCallback.activity);
    }
}
