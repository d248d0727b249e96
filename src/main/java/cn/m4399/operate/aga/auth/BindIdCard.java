/*
 * Submits the name and ID number typed into the auth form to the real-name endpoint, optionally
 * showing a one-time minor warning first. commit checks both fields, then either submits at once
 * or, for an ID that isAdult rejects while the payment center's under-age flag is on, fetches
 * warning texts through ConfirmTipRequest and lets RealNameTipCallback show a confirm dialog.
 * Continuing from that dialog resubmits through submitRealName, whose handler closes or reshows
 * the form, shows toasts, updates stored ID state via handleBindResponse and forwards the result
 * to the caller's callback.
 */
package cn.m4399.operate.aga.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.aga.anti.view.IdCardNameEditText;
import cn.m4399.operate.aga.anti.view.IdCardSerialEditText;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindIdCard {
    private static final String REALNAME_URL = "https://m.gameapi.example/openapiv2/oauth-realname.html";

    public static void commit(Activity activity, Dialog activityDialog, IdCardNameEditText idNameEditText, IdCardSerialEditText idCardEditText, ResultCallback<RedDotResponse> callback) {
        // Both fields must be non-empty; otherwise only an error is logged and the callback is
        // never called.
        if (TextUtil.isNotEmpty(idNameEditText.getText()) && TextUtil.isNotEmpty(idCardEditText.getText())) {
            // The warning path runs only while the flag is true; onComplete clears it once the
            // warning is shown, so later minor submissions go straight to submitRealName until
            // something sets it again.
            if (!idCardEditText.isAdult() && OperateContext.getInstance().getPaymentCenter().isUnderAgeTipEnabled()) {
                submitFromViews(activity, activityDialog, idNameEditText, idCardEditText, callback);
            } else {
                submitRealName(activity, activityDialog, idNameEditText.getText().toString(), idCardEditText.getText().toString(), callback);
            }
        } else {
            Logger.error("BindIdCard on commit editText is null");
        }
    }

    private static void submitFromViews(Activity activity, Dialog activityDialog, IdCardNameEditText idNameEditText, IdCardSerialEditText idCardEditText, ResultCallback<RedDotResponse> callback) {
        //如果身份证是未成年身份证，那么提前弹出提示弹窗
        ConfirmTipRequest.requestOkTips(
                new RealNameTipCallback(activity, activityDialog, idNameEditText, idCardEditText, callback));
    }

    /**
     * Carries the form views and caller callback across the asynchronous warning request; the
     * typed text is read again at submit time, not when commit ran.
     */
    static final class RealNameTipCallback implements ResultCallback<ConfirmTipRequest.UnderAgeTipResult> {
        final Activity activity;
        final Dialog dialog;
        final IdCardNameEditText nameView;
        final IdCardSerialEditText serialView;
        final ResultCallback callback;


        RealNameTipCallback(Activity activity, Dialog dialog, IdCardNameEditText nameView, IdCardSerialEditText serialView, ResultCallback callback) {
            this.activity = activity;
            this.dialog = dialog;
            this.nameView = nameView;
            this.serialView = serialView;
            this.callback = callback;
        }

        @Override
        public void onComplete(ApiResult<ConfirmTipRequest.UnderAgeTipResult> result) {
            // A failed warning request does not block binding; the form values are submitted as if
            // no warning existed.
            if (!result.isSuccess()) {
                //失败的时候，直接提交
                submitRealName(activity, dialog, nameView.getText().toString(), serialView.getText().toString(), callback);
                return;
            }
            ConfirmTipRequest.UnderAgeTipResult tipResult = result.getData();
            // The server's okButton label goes on the negative button and its cancelButton label
            // on the positive one; the click actions follow those slots, so the ok label binds and
            // the cancel label returns to the form.
            final AbsDialog.DialogBuilder builder = new AbsDialog.DialogBuilder()
                    .setLayout(ResourceUtil.getLayoutRes("m4399_ope_support_dialog_confirm_layout"))
                    .setTitle(tipResult.title)
                    .setNegativeButton(tipResult.okButton.name, new ConfirmClickListener(this))
                    .setPositiveButton(tipResult.cancelButton.name, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Going back only reshows the form, which was hidden rather than
                            // dismissed, so its typed values are still there.
                            dialog.dismiss();
                            if (RealNameTipCallback.this.dialog != null) {
                                RealNameTipCallback.this.dialog.show();
                            }
                        }
                    });
            // The form is hidden, not dismissed, so only one dialog is visible while the instance
            // stays alive for the later show or dismiss in submitRealName.
            new AlCloseDialog(activity, builder, tipResult.underAgeTip).show();
            if (RealNameTipCallback.this.dialog != null) {
                RealNameTipCallback.this.dialog.hide();
            }
            // Cleared right after display, so even backing out of the warning means the next
            // submission skips it.
            OperateContext.getInstance().getPaymentCenter().setUnderAgeTipEnabled(false);

        }

        class ConfirmClickListener implements DialogInterface.OnClickListener {
            final RealNameTipCallback tipCallback;

            ConfirmClickListener(RealNameTipCallback tipCallback) {
                this.tipCallback = tipCallback;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //点击继续绑定后，就不会再弹出提示，所以就跳过提示再次提交一次
                submitRealName(tipCallback.activity, tipCallback.dialog,
                        tipCallback.nameView.getText().toString(), tipCallback.serialView.getText().toString(),
                        new BindResultCallback(this, dialogInterface)
                );
            }


            /**
             * Closes the warning dialog when the resubmission finishes, whatever the code, and
             * hands the result to the callback given to commit.
             */
            class BindResultCallback implements ResultCallback<RedDotResponse> {
                final ConfirmClickListener clickListener;
                final DialogInterface dialogInterface;

                BindResultCallback(ConfirmClickListener clickListener, DialogInterface dialogInterface) {
                    this.clickListener = clickListener;
                    this.dialogInterface = dialogInterface;
                }

                @Override
                public void onComplete(ApiResult<RedDotResponse> result) {
                    dialogInterface.dismiss();
                    clickListener.tipCallback.callback.onComplete(result);
                }

            }
        }

    }

    private static void submitRealName(Activity activity, final Dialog dialog, String realname, String idcard, final ResultCallback<RedDotResponse> callback) {
        final ProgressDialog progress = new ProgressDialog(
                activity, ResourceUtil.getStringRes("m4399_rec_on_processing")
        );
        // The progress dialog stays up until the reply arrives and is dismissed first in the
        // handler.
        progress.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("state", OperateContext.getInstance().getLoginResult().state);
        params.put("real_name", realname.trim());
        // Any lowercase x is uppercased after trimming, so an ID ending in "x" is sent ending in
        // "X".
        params.put("id_serial", idcard.trim().replace("x", "X"));
        params.put("top_bar", "true");

        RequestBuilder builder = RequestBuilder.post().setUrl(REALNAME_URL).addBodyParams(params);
        builder.executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
            @Override
            public void onComplete(ApiResult<RedDotResponse> result) {

                progress.dismiss();

                // 200 closes the form and toasts success. 607 and 608 log out, close the form and
                // toast the not-logged-in text. Any other code toasts the server message and leaves
                // the form open, showing it again if the minor tip hid it.
                switch (result.getCode()) {
                    case 200:
                        // When handleBindResponse reports a parse failure the handler returns at
                        // once: the form is not dismissed, no success toast shows and the caller's
                        // callback is not invoked.
                        if (handleBindResponse(result)) {
                            return;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        NoticeToast.show(
                                ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_id_success"))
                        );
                        break;
                    case 607:
                    case 608:
                        OperateCenter.getInstance().logout();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        NoticeToast.show(
                                ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_error_unlogin"))
                        );
                        break;
                    default:
                        if (dialog != null) {
                            dialog.show();
                        }
                        NoticeToast.show(result.getMessage());
                        break;
                }
                // Reached for every code except the early return above, so the caller sees
                // failures as well as success.
                callback.onComplete(result);
            }
        });

    }

    /**
     * Returns true only when the data JSON exists but has no "id_info" object, after a parse-error
     * toast. With id_info present it copies the checked flag, ID state and editable flag into the
     * current account and stores it back; a null data JSON skips the update and returns false.
     */
    private static boolean handleBindResponse(ApiResult<RedDotResponse> result) {
        JSONObject dataJson = result.getData().getJson();
        if (dataJson != null) {
            JSONObject jsonInfo = dataJson.optJSONObject("id_info");
            if (jsonInfo == null) {
                NoticeToast.show(
                        ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_network_error_parse"))
                );
                return true;
            }
            boolean isIdChecked = jsonInfo.optBoolean("id_checked_real");
            int idCardState = jsonInfo.optInt("idcard_state");
            boolean editable = jsonInfo.optBoolean("idcard_editable");
            UserAccount account = OperateContext.getInstance().getLoginResult();
            account.setIdCardInfo(isIdChecked, idCardState, editable);
            OperateContext.getInstance().setLoginResult(account);
        }
        return false;
    }
}
