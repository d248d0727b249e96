/*
 * Shows anti-addiction popups on the current activity and acts on their buttons. Notice dialogs
 * carry up to two configured buttons, identity pages have close and switch-account controls,
 * chained popups are looked up by key in a map, and bubble banners are built by AntiBubbleBuilder.
 * Only one dialog is tracked in currentDialog: showDialog and showPage first dismiss the previous
 * one and then store the new one, and the listeners of that dialog read the field back as the
 * dialog to close. A button whose action is NEW_POPUPS resolves its popupKey in the map given to
 * showPage, and every other action goes through handleButtonAction to log out, start real-name
 * verification, switch account or close. Each public method first checks that the current activity
 * is alive and does nothing otherwise.
 */
package cn.m4399.operate.identity.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.ActionPage;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ButtonConfig;
import cn.m4399.operate.LinkConfig;
import cn.m4399.operate.Logger;
import cn.m4399.operate.AntiDialog;
import cn.m4399.operate.Notice;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.AntiPage;
import cn.m4399.operate.PopupAction;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.RouterHelper;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.aga.auth.AuthParams;
import cn.m4399.operate.aga.auth.BindIdCard;
import cn.m4399.operate.aga.auth.NameAuthDialog;
import cn.m4399.operate.aga.auth.NameAuthTipRequest;
import cn.m4399.operate.account.AccountFacade;
import cn.m4399.operate.component.BBSJsInterface;
import cn.m4399.operate.component.BannerWindow;
import cn.m4399.operate.aga.anti.view.IdCardNameEditText;
import cn.m4399.operate.aga.anti.view.IdCardSerialEditText;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

import java.util.Map;

/**
 * Tracks one notice or identity dialog, one bubble and one name-verification dialog, and tells the
 * AntiCallback when a CLOSE_POPUP button is pressed.
 */
class AntiAddictionDialogManager {
    /**
     * Set by showDialog and showPage and replaced on every call; close and switch-account
     * listeners pass it on as the dialog to dismiss, and dismissAll closes it.
     */
    private Dialog currentDialog;
    private final AntiCallback data;
    /**
     * Pixel size of 100 dp, filled in by dismissCurrentDialog the first time a dialog is shown;
     * while it is 0 the touch range x > loc && x < loc is empty, so no touch matches.
     */
    private int iconSize;
    /**
     * Most recent bubble from showBubble; each call overwrites it, and dismissAll closes only this
     * one.
     */
    private BannerWindow bubbleView;
    /**
     * Kept so that a second IMPROVE_INFO press while the dialog is showing opens nothing new, and
     * so the confirm button can find the input fields inside it.
     */
    private NameAuthDialog nameAuthDialog;
    // Forwards touches that land near the stored "x"/"y" location to the event center
    private DialogTouchListener touchListener = new DialogTouchListener() {
        @Override
        public void onTouch(MotionEvent motionEvent) {
            int x = (int) motionEvent.getRawX();
            int y = (int) motionEvent.getRawY();
            int intValue = ((Integer) OperateContext.getInstance().getEventCenter().getLocation().get("x")).intValue();
            int intValue2 = ((Integer) OperateContext.getInstance().getEventCenter().getLocation().get("y")).intValue();
            // The hit box reaches a third of iconSize to the left and above the stored point and a
            // full iconSize to the right and below, e.g. iconSize 300 and x at 500 accepts raw x
            // from 401 to 799.
            if (x > intValue - (AntiAddictionDialogManager.this.iconSize / 3) && x < intValue + AntiAddictionDialogManager.this.iconSize && y > intValue2 - (AntiAddictionDialogManager.this.iconSize / 3) && y < intValue2 + AntiAddictionDialogManager.this.iconSize) {
                OperateContext.getInstance().getEventCenter().onNearbyTouch();
            }
        }
    };

    /**
     * The callback is used only for the CLOSE_POPUP heartbeat-end notice.
     */
    AntiAddictionDialogManager(AntiCallback controller) {
        this.data = controller;
    }

    /**
     * Works out iconSize before any touch listener is attached, converting 100 dp by screen
     * density (density 3 gives 300 px), then closes the tracked dialog if it is still on screen.
     */
    private void dismissCurrentDialog(Activity activity) {
        if (this.iconSize <= 0) {
            this.iconSize = (int) TypedValue.applyDimension(1, 100.0f, activity.getResources().getDisplayMetrics());
        }
        if (this.currentDialog != null && this.currentDialog.isShowing()) {
            this.currentDialog.dismiss();
        }
    }

    /**
     * Replaces any shown dialog with a notice dialog built from noticeInfo; when the activity is
     * not alive only a log line is written and nothing is stored.
     */
    public void showDialog(final AntiDialog noticeInfo) {
        final Activity activity = OperateContext.getInstance().getActivity();
        Logger.error("showDialogInUI->%s", noticeInfo);
        if (ActivityStateHelper.isAlive(activity)) {
            dismissCurrentDialog(activity);
            // Tells local receivers registered for this action to close their dialogs before the
            // notice appears.
            sendCloseSecondaryBroadcast(activity);
            String str = noticeInfo.tips;
            final ButtonConfig[] buttonConfigArr = noticeInfo.buttons;
            // Empty tips pick the pay layout and normal width, otherwise the larger layout and
            // width. The negative button takes buttons[0] and the positive buttons[1]; a missing
            // entry passes null text. Unlike showPage, these presses go straight to
            // handleButtonAction with no popup chaining.
            AbsDialog.DialogBuilder a2 = new AbsDialog.DialogBuilder().setTheme(ResourceUtil.getStyleRes("m4399.Operate.Theme.Dialog.Translucent")).setLayout(ResourceUtil.getLayoutRes(TextUtils.isEmpty(str) ? "m4399_ope_aga_addiction_pay" : "m4399_ope_aga_addiction")).setWidth(ResourceUtil.getDimenRes(TextUtils.isEmpty(str) ? "m4399_dialog_width_normal" : "m4399_ope_dialog_width_big")).setNegativeButton((buttonConfigArr == null || buttonConfigArr.length <= 0) ? null : buttonConfigArr[0].text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ButtonConfig buttonConfig = buttonConfigArr[0];
                    AntiAddictionDialogManager.this.handleButtonAction(buttonConfig, dialogInterface);
                }
            }).setPositiveButton((buttonConfigArr == null || buttonConfigArr.length <= 1) ? null : buttonConfigArr[1].text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ButtonConfig buttonConfig = buttonConfigArr[1];
                    AntiAddictionDialogManager.this.handleButtonAction(buttonConfig, dialogInterface);
                }
            });
            // The notice content is the title and the tips are the sub-content.
            AddictionDialog addictionDialog = new AddictionDialog(activity, a2).setTitle2(noticeInfo.content).setSubContent(str);
            LinkConfig linkConfig = noticeInfo.link;
            // With no link the detail text is empty; a click still calls openDetailPage, which
            // only logs when the link is null.
            this.currentDialog = addictionDialog.setDetail(linkConfig == null ? "" : linkConfig.title).setDetailClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AntiAddictionDialogManager.this.openDetailPage(activity, noticeInfo.link);
                }
            }).setTouchListener(this.touchListener);
            this.currentDialog.show();
            return;
        }
        Logger.verbose("activity is null or isFinishing");
    }

    /**
     * Asks the server for the verification texts asynchronously; on failure, on a dead activity or
     * while a verification dialog is already showing, nothing is opened.
     */
    private void showNameAuthDialog() {
        NameAuthTipRequest.requestNameAuthTips(new ResultCallback<AuthParams>() {
            @Override
            public void onComplete(ApiResult<AuthParams> apiResult) {
                if (apiResult.isSuccess()) {
                    final Activity activity = OperateContext.getInstance().getActivity();
                    if (!ActivityStateHelper.isAlive(activity)) {
                        return;
                    }
                    if (AntiAddictionDialogManager.this.nameAuthDialog == null || !AntiAddictionDialogManager.this.nameAuthDialog.isShowing()) {
                        AuthParams data = apiResult.getData();
                        // The confirm button label comes from the fetched okButton.name.
                        AntiAddictionDialogManager.this.nameAuthDialog = new NameAuthDialog(activity, data, new AbsDialog.DialogBuilder().setPositiveButton(data.okButton.name, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                IdCardNameEditText idCardNameEditText = (IdCardNameEditText) AntiAddictionDialogManager.this.nameAuthDialog.findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_name"));
                                IdCardSerialEditText idCardSerialEditText = (IdCardSerialEditText) AntiAddictionDialogManager.this.nameAuthDialog.findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_id"));
                                // Reads the name and ID-number fields from the verification dialog
                                // and submits them; the result callback ignores the outcome.
                                BindIdCard.commit(activity, AntiAddictionDialogManager.this.nameAuthDialog, idCardNameEditText, idCardSerialEditText, new ResultCallback<RedDotResponse>() {
                                    @Override
                                    public void onComplete(ApiResult<RedDotResponse> result) {
                                    }
                                });
                            }
                        }));
                        AntiAddictionDialogManager.this.nameAuthDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Only receivers in this app's local broadcast manager can get this intent.
     */
    private void sendCloseSecondaryBroadcast(Activity activity) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("close.secondary.dialog"));
    }

    /**
     * Replaces any shown dialog with an identity page; the map is kept by the listeners so that
     * NEW_POPUPS buttons can look up the next popup by key.
     */
    public void showPage(final AntiPage pageConfig, final Map<String, Object> map) {
        final Activity activity = OperateContext.getInstance().getActivity();
        if (ActivityStateHelper.isAlive(activity)) {
            dismissCurrentDialog(activity);
            // The close button either chains to another popup or runs its own action, with the
            // page shown now as the dialog to dismiss.
            this.currentDialog = new IdentityAuthDialog(activity, pageConfig).setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ButtonConfig buttonConfig = pageConfig.closeButton;
                    if (buttonConfig.action == PopupAction.NEW_POPUPS) {
                        AntiAddictionDialogManager antiAddictionDialogManager = AntiAddictionDialogManager.this;
                        // currentDialog is read before the call. A chained AntiPage replaces the
                        // field, but this argument still refers to the old popup, which is then
                        // dismissed.
                        antiAddictionDialogManager.handlePopupAction(activity, antiAddictionDialogManager.currentDialog, map, buttonConfig.popupKey);
                        return;
                    }
                    AntiAddictionDialogManager antiAddictionDialogManager2 = AntiAddictionDialogManager.this;
                    antiAddictionDialogManager2.handleButtonAction(buttonConfig, antiAddictionDialogManager2.currentDialog);
                }
            }).setAccountLayoutListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The switch-account control follows the same rule: NEW_POPUPS chains through
                    // the map, any other action goes to handleButtonAction.
                    ButtonConfig buttonConfig = pageConfig.switchAccountButton;
                    if (buttonConfig.action == PopupAction.NEW_POPUPS) {
                        AntiAddictionDialogManager antiAddictionDialogManager = AntiAddictionDialogManager.this;
                        antiAddictionDialogManager.handlePopupAction(activity, antiAddictionDialogManager.currentDialog, map, buttonConfig.popupKey);
                        return;
                    }
                    AntiAddictionDialogManager antiAddictionDialogManager2 = AntiAddictionDialogManager.this;
                    antiAddictionDialogManager2.handleButtonAction(buttonConfig, antiAddictionDialogManager2.currentDialog);
                }
            }).setAccountTextListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The account text opens the page's link rather than running a button action.
                    AntiAddictionDialogManager.this.openDetailPage(activity, pageConfig.link);
                }
            }).setTouchListener(this.touchListener);
            this.currentDialog.show();
        }
    }

    /**
     * Looks up key str in the map and shows what it finds, then dismisses dialogInterface. A
     * missing key or a value of another type does nothing, and the current dialog stays open.
     */
    private void handlePopupAction(final Activity activity, DialogInterface dialogInterface, final Map<String, Object> map, String str) {
        if (map.containsKey(str)) {
            Object obj = map.get(str);
            if (obj instanceof AntiPage) {
                // showPage already dismissed and replaced currentDialog, so the dismiss that
                // follows acts on the dialog passed in.
                showPage((AntiPage) obj, map);
                dialogInterface.dismiss();
            } else if (obj instanceof Notice) {
                // The bubble is shown before the passed dialog is closed.
                showBubble((Notice) obj);
                dialogInterface.dismiss();
            } else if (obj instanceof ActionPage) {
                final ActionPage actionPage = (ActionPage) obj;
                final ButtonConfig[] buttonConfigArr = actionPage.buttons;
                // The tip dialog is not kept in currentDialog, so dismissAll does not close it.
                // Its buttons call this method again with the tip dialog as the one to dismiss,
                // which lets chains go on through the same map.
                new AuthTipDialog(activity, actionPage, new AbsDialog.DialogBuilder().setLayout(ResourceUtil.getLayoutRes("m4399_ope_dialog_anti_visitor")).setWidth(ResourceUtil.getDimenRes("m4399_ope_dialog_width_big")).setNegativeButton((buttonConfigArr == null || buttonConfigArr.length <= 0) ? null : buttonConfigArr[0].text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface2, int i) {
                        ButtonConfig[] buttonConfigArr2 = buttonConfigArr;
                        if (buttonConfigArr2[0].action == PopupAction.NEW_POPUPS) {
                            AntiAddictionDialogManager.this.handlePopupAction(activity, dialogInterface2, map, buttonConfigArr2[0].popupKey);
                        } else {
                            AntiAddictionDialogManager.this.handleButtonAction(buttonConfigArr2[0], dialogInterface2);
                        }
                    }
                }).setPositiveButton((buttonConfigArr == null || buttonConfigArr.length <= 1) ? null : buttonConfigArr[1].text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface2, int i) {
                        ButtonConfig[] buttonConfigArr2 = buttonConfigArr;
                        if (buttonConfigArr2[1].action == PopupAction.NEW_POPUPS) {
                            AntiAddictionDialogManager.this.handlePopupAction(activity, dialogInterface2, map, buttonConfigArr2[1].popupKey);
                        } else {
                            AntiAddictionDialogManager.this.handleButtonAction(buttonConfigArr2[1], dialogInterface2);
                        }
                    }
                })).show();
                dialogInterface.dismiss();
            }
        }
    }

    /**
     * Builds and shows a bubble whose link click opens the notice's detail page; the new banner
     * replaces the stored bubbleView.
     */
    public void showBubble(final Notice notice) {
        Logger.error("showBubbleInUI->%s", notice);
        final Activity activity = OperateContext.getInstance().getActivity();
        if (!ActivityStateHelper.isAlive(activity)) {
            return;
        }
        this.bubbleView = AntiBubbleBuilder.createBubbleView(notice, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AntiAddictionDialogManager.this.openDetailPage(activity, notice.link);
            }
        });
    }

    /**
     * Closes the tracked dialog and every banner of the stored bubble, but only while the activity
     * is alive; otherwise it returns and leaves both fields set.
     */
    public void dismissAll() {
        if (!ActivityStateHelper.isAlive(OperateContext.getInstance().getActivity())) {
            return;
        }
        Dialog dialog = this.currentDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        BannerWindow bannerWindow = this.bubbleView;
        if (bannerWindow != null) {
            bannerWindow.dismissAll();
        }
    }

    /**
     * Only EXIT_GAME, IMPROVE_INFO, SWITCH_ACCOUNT and CLOSE_POPUP do anything; any other action
     * falls to default and leaves the dialog open.
     */
    private void handleButtonAction(ButtonConfig buttonConfig, DialogInterface dialogInterface) {
        PopupAction action = buttonConfig.action;
        switch (action) {
            // Logs out first, closes the dialog, then tears down the anti-addiction module.
            case EXIT_GAME:
                OperateCenter.getInstance().logout();
                dialogInterface.dismiss();
                OperateContext.getInstance().getAntiAddiction().destroy();
                break;
            // The dialog stays open, and the verification dialog opens over it once its texts
            // load.
            case IMPROVE_INFO:
                showNameAuthDialog();
                break;
            // The dialog is closed only if the login succeeds.
            case SWITCH_ACCOUNT:
                switchAccount(dialogInterface);
                break;
            // The callback hears the heartbeat end before the dialog closes.
            case CLOSE_POPUP:
                this.data.onHeartbeatEnd();
                dialogInterface.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a login; on success it closes the given dialog if there is one and reports the new
     * user through onSwitchUserAccountFinished with false; on failure nothing changes.
     */
    private void switchAccount(final DialogInterface dialogInterface) {
        AccountFacade.loginWithDefault(OperateContext.getInstance().getActivity(), 23, new ResultCallback<UserAccount>() {
            @Override
            public void onComplete(ApiResult<UserAccount> apiResult) {
                if (apiResult.isSuccess()) {
                    DialogInterface dialogInterface2 = dialogInterface;
                    if (dialogInterface2 != null) {
                        dialogInterface2.dismiss();
                    }
                    OperateCenter.getInstance().getOnInitGloabListener().onSwitchUserAccountFinished(false, apiResult.getData().toUser());
                }
            }
        });
    }

    /**
     * Opens a link in the game-center app when possible, otherwise in an in-app web dialog; a dead
     * activity or null link only logs a warning.
     */
    private void openDetailPage(Activity activity, LinkConfig linkConfig) {
        if (!ActivityStateHelper.isAlive(activity)) {
            Logger.error("WARNING:  error for activity is null");
        } else if (linkConfig == null) {
            Logger.error("WARNING:  error for entity is null");
        } else {
            // The router path needs both a resolvable router action in that package and a nonzero
            // routeId; routeId 0 falls back to the web dialog even when the app is present.
            if (ActivityStateHelper.canResolve("com.m4399.gamecenter.action.ROUTER", "com.m4399.gamecenter")) {
                int i = linkConfig.routeId;
                if (i != 0) {
                    RouterHelper.openRouter(activity, i, linkConfig.routeParam, "extra_main_anti");
                    return;
                }
            }
            // Full-screen, cancelable web dialog showing linkConfig.url with the link title as its
            // title.
            new HtmlDialog(activity, linkConfig.url, 0, new AbsDialog.DialogBuilder().setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen).setTitle(linkConfig.title).setLayout(ResourceUtil.getLayoutRes("m4399_ope_support_fragment_html")).setWidth(-1).setCancelable(true)) {
                @Override
                protected void bindContent() {
                    super.bindContent();
                    // Registers the JS interface under the name operateSDK after the base content
                    // is bound, so the page's scripts can call it.
                    addJsInterface(new BBSJsInterface(), "operateSDK");
                }
            }.show();
        }
    }
}
