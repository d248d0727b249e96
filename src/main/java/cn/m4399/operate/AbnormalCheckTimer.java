/*
 * Periodically asks the server whether the logged-in session is abnormal and, if so, shows a
 * blocking confirm dialog. The base task counts seconds in activeSecs against threshold, the
 * period given to the constructor. Each full period, onTick posts the account state and device
 * info. The async callback then passes the returned text to showConfirmDialog, which uses
 * dialogShowing to keep only one dialog up.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import org.json.JSONObject;

import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.RequestBuilder;

class AbnormalCheckTimer extends ActiveStateTimer.RelativeConditionTask {
    private static final String ABNORMAL_CHECK_URL = "https://api.example/openapiv2/oauth-abnormalCheck.html";

    private static final int CODE_ABNORMAL = 105;

    final PlaytimeReporter reporter;

    /**
     * Set once a dialog is shown and cleared only by its button, so later checks cannot stack a
     * second dialog.
     */
    boolean dialogShowing = false;

    AbnormalCheckTimer(PlaytimeReporter reporter, long period) {
        super(period);
        this.reporter = reporter;
    }

    @Override
    public void onTick(boolean visible, long secondsFromStart, long secondsAfterStart, long timeOffset) {
        // Time counts whether or not the app is visible. Subtracting the threshold keeps the
        // remainder: with threshold 600 and 605 seconds counted, one check fires and 5 seconds
        // carry over.
        activeSecs += timeOffset;
        if (activeSecs >= threshold) {
            activeSecs -= threshold;

            UserAccount account = reporter.getCore().getLoginResult();
            // When logged out the period is still consumed, so no check is queued for later.
            if (account.isLoggedIn()) {
                requestAbnormalCheck(account.state);
            }
        }
    }

    private void requestAbnormalCheck(String state) {
        RequestBuilder.post().setUrl(ABNORMAL_CHECK_URL)
                .addBodyParam("device", reporter.getCore().getDeviceInfo())
                .addBodyParam("state", state)
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onResult(ApiResult<RedDotResponse> result) {
                        // Any other code is ignored. With code 105 a missing JSON body shows
                        // nothing, and a missing btn_ok falls back to the localized confirm label.
                        if (result.code() == CODE_ABNORMAL) {

                            final JSONObject configs = result.data().getJson();
                            if (null == configs) {
                                return;
                            }

                            String content = configs.optString("content");

                            String ok = configs.optString("btn_ok",
                                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_action_confirm")));

                            showConfirmDialog(content, ok);
                        }
                    }
                });
    }

    final void showConfirmDialog(String message, String ok) {
        final Activity context = reporter.getCore().getActivity();
        if (ActivityStateHelper.isAlive(context) && !dialogShowing) {
            DialogInterface.OnClickListener onAlert = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialogShowing = false;
                    AccountFacade.setQuickLoginEnabled(false);
                }
            };
            // Not cancelable, so only the button closes it, and that click also turns quick login
            // off.
            new ConfirmDialog(context, new AbsDialog.DialogBuilder()
                    .setCancelable(false)
                    .setTitle(message)
                    .setPositiveButton(ok, onAlert)).show();

            dialogShowing = true;
        }

    }
}
