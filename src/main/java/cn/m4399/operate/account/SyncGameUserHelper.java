/*
 * Syncs a game user with the server after an OAuth response with code 102 or 10219. showSyncDialog
 * opens a dialog whose text comes from the model's syncUiModel. Its confirm button goes through
 * SyncConfirmListener, which posts the sync request. Its close icon asks for confirmation instead.
 * Confirming there closes both dialogs and reports success with the user from the OAuth response,
 * without any sync request.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.identity.anti.AlignTextView;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;

class SyncGameUserHelper {
    private static final String syncGameUserUrl = "https://m.4399api.com/openapiv2/oauth-syncGameUser.html";

    /**
     * The response is parsed into a UserAccount and passed to callback, whether it succeeds or
     * fails.
     */
    static void syncGameUser(UserAccount user, ResultCallback<UserAccount> callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", user.state);
        params.put("device", OperateContext.getInstance().getDeviceProperty(user.uid));
        RequestBuilder.post().setUrl(syncGameUserUrl).addBodyParams(params).executeAsync(UserAccount.class, callback);
    }

    /**
     * oauthModel.syncUiModel must be non-null, because the dialog constructor reads its
     * buttonText.
     */
    void showSyncDialog(Activity activity, OauthModel oauthModel, ResultCallback<UserAccount> callback) {
        new SyncGameUserDialog(activity, oauthModel, callback).show();
    }

    static class SyncGameUserDialog extends ActionDialog {
        private final OauthModel oauthModel;
        private final ResultCallback<UserAccount> callback;

        SyncGameUserDialog(Activity context, OauthModel oauthModel, ResultCallback<UserAccount> callback) {
            // The button text and later the account and nickname go through Html.fromHtml, so the
            // server can send markup in them.
            super(
                    context,
                    new AbsDialog.DialogBuilder()
                            .setLayout(ResourceUtil.getLayoutRes("m4399_ope_dialog_sync_game_user"))
                            .setPositiveButton(Html.fromHtml(oauthModel.syncUiModel.buttonText),
                                    new SyncConfirmListener(oauthModel, callback)));
            // Touching outside does not close the dialog, so a tap there neither confirms nor
            // skips the sync.
            setCanceledOnTouchOutside(false);
            this.oauthModel = oauthModel;
            this.callback = callback;
            // The owner activity is stored so that showCancelConfirm can use it for the
            // confirmation dialog.
            this.setOwnerActivity(context);
        }

        /**
         * The button labeled "cancel" only closes the confirmation and leaves the sync dialog
         * open, while the one labeled "confirm" closes both.
         */
        private void showCancelConfirm() {
            new ConfirmDialog(getOwnerActivity(), new AbsDialog.DialogBuilder()
                    .setPositiveButton(ResourceUtil.getStringRes("m4399_action_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(ResourceUtil.getStringRes("m4399_ope_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            SyncGameUserDialog.this.dismiss();

                            // Skipping the sync still reports SUCCESS with the unsynced user, so
                            // the caller gets the same result code as after a successful sync.
                            callback.onResult(new ApiResult<UserAccount>(ApiResult.SUCCESS, oauthModel.user));
                        }
                    })
                    .setTitleRes(ResourceUtil.getStringRes("m4399_ope_sync_user_tip"))
            ).show();
        }

        @Override
        protected void bindContent() {
            // The title and content use AlignTextView rich text, each with its own color resource
            // and numeric settings.
            OauthModel.SyncUiModel syncModel = oauthModel.syncUiModel;
            ((AlignTextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_atv_title")))
                    .setRichText(syncModel.title,
                            ResourceUtil.getColorRes("m4399_rec_color_black_333333"), 6, 16);
            ((AlignTextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_atv_content")))
                    .setRichText(syncModel.content,
                            ResourceUtil.getColorRes("m4399_ope_bind_label_gray"), 3, 14);
            setText(ResourceUtil.getIdRes("m4399_ope_id_tv_account"), Html.fromHtml(syncModel.account));
            setText(ResourceUtil.getIdRes("m4399_ope_id_tv_nick"), Html.fromHtml(syncModel.nickname));
            // The close icon never closes the dialog directly; it always asks for confirmation
            // first.
            setClickListener(ResourceUtil.getIdRes("m4399_ope_id_iv_close"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelConfirm();
                }
            });
        }
    }
}
