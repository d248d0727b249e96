/*
 * Common base for the verification dialogs. It stores the caller's result callback and makes the
 * dialog non-cancelable. It also wires a navigation bar whose return button closes the dialog and
 * reports a cancelled result. The shown subclasses call super.bindContent() before binding their
 * own views.
 */
package cn.m4399.operate.account.verify;

import android.content.Context;
import android.view.View;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.NavToolbar;

/* package */ abstract class BaseVerifyDialog extends AbsDialog {
    protected final ResultCallback<VerifyParams> callback;

    public BaseVerifyDialog(Context context, DialogBuilder builder, ResultCallback<VerifyParams> callback) {
        super(context, builder);
        this.callback = callback;
    }

    @Override
    protected void initViews() {
        // Back key and outside touches cannot close the dialog, so cancelling goes through the
        // return button.
        setCancelable(false);
    }

    @Override
    protected void bindContent() {
        // Navigation bar.
        View container = findViewById(ResourceUtil.getIdRes("m4399_fragment_container"));
        NavToolbar navBar = new NavToolbar(container);
        navBar.setTitle(Integer.valueOf(ResourceUtil.getStringRes("m4399_ope_verify_dialog_title")));
        navBar.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls AbsDialog's dismiss non-virtually, so any dismiss override in a subclass
                // is skipped. The callback then receives code 3, success false and the cancelled
                // message resource.
                BaseVerifyDialog.super.dismiss();
                callback.onComplete(new Result<>(3, false, ResourceUtil.getStringRes("m4399_ope_verify_cancelled")));
            }
        });
    }
}
