/*
 * Runs the real-name flow for a caller's NameAuthSuccessListener. startNameAuth fetches the form
 * texts, showAuthDialog builds the form whose confirm button submits through BindIdCard, and
 * cancelling the form fetches a warning dialog from which the user returns to the form or gives
 * up. Two dialog fields are shared across these callbacks, and a listener registered in
 * OperateContext lets other code finish or cancel the flow while the form is up.
 */
package cn.m4399.operate.aga.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.aga.anti.view.IdCardNameEditText;
import cn.m4399.operate.aga.anti.view.IdCardSerialEditText;
import cn.m4399.operate.support.app.AbsDialog;

public class NameAuthController {
    /**
     * Replaced by each showAuthDialog call and read by the listeners it installs, including the
     * warning's cancel listener that reopens it.
     */
    private NameAuthDialog authDialog;
    /**
     * Kept so a second warning reply does not stack another dialog over a visible one.
     */
    private CancelTipDialog tipDialog;

    private void showCancelTip(final Activity activity, final OperateCenter.NameAuthSuccessListener listener) {
        NameAuthTipRequest.requestCancelTips(new ResultCallback<NameAuthTipRequest.CancelTipResult>() {
            @Override
            public void onComplete(ApiResult<NameAuthTipRequest.CancelTipResult> result) {
                // A failed warning request ends the flow; the form was already cancelled, so the
                // caller gets onCancel.
                if (!result.isSuccess()) {
                    listener.onCancel();
                    return;
                }
                if (tipDialog == null || !tipDialog.isShowing()) {
                    tipDialog = new CancelTipDialog(activity, result.getData());
                    tipDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancelling the warning, by back key or its button, returns the user
                            // to the form unless it is already visible.
                            if (authDialog != null && !authDialog.isShowing()) {
                                authDialog.show();
                            }
                        }
                    });
                    tipDialog.show();
                    // Looked up after show because the dialog sets its content view in onCreate,
                    // which show triggers.
                    tipDialog.findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_close"))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // dismiss rather than cancel, so the listener above does not
                                    // reopen the form; the flow ends with onCancel.
                                    tipDialog.dismiss();
                                    listener.onCancel();
                                }
                            });
                }
            }
        });
    }

    public void startNameAuth(final Activity activity, final OperateCenter.NameAuthSuccessListener listener) {
        NameAuthTipRequest.requestNameAuthTips(new ResultCallback<AuthParams>() {
            @Override
            public void onComplete(ApiResult<AuthParams> result) {
                if (result.isSuccess()) {
                    AuthParams params = result.getData();
                    // A finished activity gets no dialog and the listener is not called at all.
                    if (!ActivityStateHelper.isAlive(activity)) {
                        return;
                    }
                    showAuthDialog(params, activity, listener);
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    private void showAuthDialog(AuthParams params, final Activity activity, final OperateCenter.NameAuthSuccessListener listener) {
        authDialog = new NameAuthDialog(activity, params, new AbsDialog.DialogBuilder()
                .setPositiveButton(params.okButton.name, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        IdCardNameEditText nameEditText = ((IdCardNameEditText) authDialog.findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_name")));
                        IdCardSerialEditText serialEditText = ((IdCardSerialEditText) authDialog.findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_id")));
                        BindIdCard.commit(activity, authDialog, nameEditText, serialEditText, new ResultCallback<RedDotResponse>() {
                            @Override
                            public void onComplete(ApiResult<RedDotResponse> result) {
                                switch (result.getCode()) {
                                    case 200:
                                        // Passes whatever nameAuthResult the stored login result
                                        // holds when the bind reply arrives.
                                        int tip = OperateContext.getInstance().getLoginResult().nameAuthResult;
                                        listener.onAuthSuccess(tip);
                                        break;
                                    case 607:
                                    case 608:
                                        listener.onCancel();
                                        break;
                                }
                                // Cleared after every reply, including errors that leave the form
                                // open for another try.
                                OperateContext.getInstance().setNameAuthListener(null);
                            }
                        });
                    }
                }));

        authDialog.show();
        // Registered after the form is shown; calling it dismisses the form and forwards to the
        // caller's listener.
        OperateContext.getInstance().setNameAuthListener(new OperateCenter.NameAuthSuccessListener() {
            @Override
            public void onAuthSuccess(int tin) {
                authDialog.dismiss();
                listener.onAuthSuccess(tin);
            }

            @Override
            public void onCancel() {
                authDialog.dismiss();
                listener.onCancel();
            }
        });
        authDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling the form leads to the warning rather than straight to onCancel; if
                // the activity is gone, nothing is reported.
                if (!ActivityStateHelper.isAlive(activity)) {
                    return;
                }
                showCancelTip(activity, listener);
            }
        });
    }
}
