/*
 * Picks and shows the verification dialog for a VerifyInfo by its type, giving the dialog the
 * caller's callback so the result comes back through it. Type 2 picks the slider captcha and type
 * 3 the click captcha. Type 4 picks another verify dialog, and type 5 reports a failure at once
 * and only shows a message. Any other value falls back to SMS verification.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Creates verification dialogs.
 */
public class VerifyDialogFactory {

    public void showVerifyDialog(Activity activity, VerifyInfo info, String phone, ResultCallback<VerifyParams> callback) {
        Dialog dialog;
        switch (info.type) {
            case 2:
                dialog = new BlockCaptchaDialog(activity, info.id, callback);
                break;
            case 3:
                dialog = new ClickCaptchaDialog(activity, info.id, callback);
                break;
            case 4:
                dialog = new SmVerifyDialog(activity, info.id, info.extra, callback);
                break;
            case 5:
                // Type 5 completes the callback right away with code 104, success false and the
                // info message. The confirm dialog that follows only informs the user and sends no
                // further result.
                callback.onComplete(new Result<>(104, false, info.message));
                dialog = createConfirmDialog(info.message);
                break;
            default:
                dialog = new SmsVerifyDialog(activity, phone, callback);
                break;
        }

        // An exception from show is printed and swallowed, so in that case the callback receives
        // no result.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Dialog createConfirmDialog(String message) {
        // Uses the activity held by OperateContext, not the one passed to showVerifyDialog.
        Activity activity = OperateContext.getInstance().getActivity();
        return new ConfirmDialog(activity, new AbsDialog.DialogBuilder()
                .setCancelable(false)
                .setTitle(message)
                .setPositiveButton(ResourceUtil.getStringRes("m4399_ope_back"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }));
    }
}
