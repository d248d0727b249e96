/*
 * Stand-in for the outside captcha service's verification dialog (a third-party captcha that can't
 * be had here): it tells the user the service is unavailable and reports the verification as
 * failed when closed.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.m4399.operate.Result;
import cn.m4399.operate.ResultCallback;

class SmVerifyDialog extends AlertDialog {

    SmVerifyDialog(Activity activity, String id, String extra, final ResultCallback<VerifyParams> callback) {
        super(activity);
        setMessage("captcha service unavailable");
        setButton(BUTTON_NEGATIVE, activity.getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onComplete(new Result<VerifyParams>(3, false, "captcha service unavailable"));
            }
        });
    }
}
