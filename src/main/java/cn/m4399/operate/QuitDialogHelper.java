/*
 * Builds and shows the non-cancelable quit-game dialog. Quit destroys anti-addiction and then
 * calls onQuitGame(true); stay dismisses the dialog and calls onQuitGame(false). When the content
 * is bound, up to three shortcut rows (circle, strategy, gift) are added, each only when its
 * config has an action or a wap link. If none is added, a fallback row pointing to the game box
 * app is shown. All rows read the shared quitEntries table and count themselves in clickCount,
 * which hides the divider of the first row added.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

/**
 * The declaration of quit dialog.
 */
class QuitDialogHelper {

    /**
     * Each row is {name string id, label background drawable id, description string id}: index 0
     * is circle, 1 strategy, 2 gift and 3 the fallback. The array is static, so addEmptyItem's
     * rewrite of row 3 stays for later dialogs.
     */
    private static final int[][] quitEntries = new int[][]{
            // name, logoPic, description.
            {ResourceUtil.getStringRes("m4399_ope_index_game_circle"), ResourceUtil.getDrawableId("m4399_ope_quit_circle_label_bg"),
                    ResourceUtil.getStringRes("m4399_ope_quit_circle_description")},
            {ResourceUtil.getStringRes("m4399_ope_strategy"), ResourceUtil.getDrawableId("m4399_ope_quit_strategy_label_bg"),
                    ResourceUtil.getStringRes("m4399_ope_quit_strategy_description")},
            {ResourceUtil.getStringRes("m4399_ope_index_gift"), ResourceUtil.getDrawableId("m4399_ope_quit_gift_label_bg"),
                    ResourceUtil.getStringRes("m4399_ope_quit_gift_description")},
            {ResourceUtil.getStringRes("m4399_ope_quit_empty_title"), ResourceUtil.getDrawableId("m4399_ope_quit_dialog_empty_label_bg"),
                    ResourceUtil.getStringRes("m4399_ope_quit_empty_open_description")},
    };

    // Number of items added so far
    int clickCount = 0;

    /**
     * listener must be non-null; both buttons call it.
     */
    void showQuitDialog(final Activity activity, final OperateCenter.OnQuitGameListener listener) {
        AbsDialog.DialogBuilder builder = new AbsDialog.DialogBuilder().setCancelable(false)
                .setWidth(ResourceUtil.getDimenRes("m4399_ope_quit_dialog_width")).setNegativeButton(
                        ResourceUtil.getStringRes("m4399_ope_update_quit_game"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Anti-addiction is torn down before the listener learns of the
                                // quit. This button does not call dismiss itself.
                                OperateContext.getInstance().getAntiAddiction().destroy();
                                listener.onQuitGame(true);
                            }
                        })
                .setPositiveButton(ResourceUtil.getStringRes("m4399_ope_stay_at_game"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                listener.onQuitGame(false);
                            }
                        })
                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_quit_dialog"));

        // An anonymous ActionDialog binds its rows in bindContent and is shown at once.
        new ActionDialog(activity, builder) {

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                // Re-apply the window attributes.
                Window window = getWindow();
                if (window != null) {
                    window.setAttributes(window.getAttributes());
                }
            }

            @Override
            protected void bindContent() {
                LinearLayout contentView = (LinearLayout) findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_quit"));
                // The config is read field by field below, so it must be non-null here.
                GameConfigResponse.OperateConfig detail = OperateContext.getInstance().getUserDetail();

                // The non-short-circuit |= makes every add method run and add its row. visible is
                // true if at least one row was added, e.g. circle false, strategy true, gift false
                // gives true and no fallback row.
                boolean visible = addCircleItem(contentView, detail);
                visible |= addRaidersItem(contentView, detail);
                visible |= addGiftItem(contentView, detail);
                if (!visible) {
                    addEmptyItem(contentView);
                }
            }

            private boolean addCircleItem(LinearLayout container, final GameConfigResponse.OperateConfig detail) {
                // The row appears when either gameCircleAction or gameCircleWap is non-empty.
                boolean visible = TextUtil.anyNotEmpty(detail.gameCircleAction, detail.gameCircleWap);
                if (!visible) {
                    return false;
                }
                addQuitItem(container, quitEntries[0], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickEventReporter.reportClickEvent(30);
                        // Routing tries, in order, the forum via the router when that action is
                        // supported, then the wap link, then a game detail prompt.
                        if (RouterHelper.isActionSupported("com.m4399.gamecenter.action.FORUMS_DETAILS")) {
                            RouterHelper.openForum(activity);
                        } else if (TextUtil.anyNotEmpty(detail.gameCircleWap)) {
                            RouterHelper.openLinkWithTitle(activity, detail.gameCircleWap, ResourceUtil.getStringRes("m4399_ope_index_game_circle"));
                        } else {
                            ToastUtils2.showGameDetail(activity, ResourceUtil.getStringRes("m4399_ope_pop_game_circle_msg"));
                        }
                    }

                });
                return visible;
            }

            private boolean addRaidersItem(LinearLayout container, final GameConfigResponse.OperateConfig detail) {
                final String action = detail.raidersAction;
                boolean visible = TextUtil.anyNotEmpty(action, detail.raidersWap);
                if (!visible) {
                    return false;
                }
                addQuitItem(container, quitEntries[1], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickEventReporter.reportClickEvent(31);
                        // Support is checked for raidersAction itself, and the router opens tab 1.
                        if (RouterHelper.isActionSupported(action)) {
                            RouterHelper.openRouterTab(activity, 1);
                        } else if (TextUtil.anyNotEmpty(detail.raidersWap)) {
                            RouterHelper.openLinkWithTitle(activity, detail.raidersWap, ResourceUtil.getStringRes("m4399_ope_strategy"));
                        } else {
                            ToastUtils2.showGameDetail(activity, ResourceUtil.getStringRes("m4399_ope_pop_user_raiders_msg"));
                        }
                    }

                });
                return visible;
            }

            private boolean addGiftItem(LinearLayout container, final GameConfigResponse.OperateConfig detail) {
                final String action = detail.giftAction;
                boolean visible = TextUtil.anyNotEmpty(action, detail.giftWap);
                if (!visible) {
                    return false;
                }
                addQuitItem(container, quitEntries[2], new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickEventReporter.reportClickEvent(32);
                        if (RouterHelper.isActionSupported(action)) {
                            // Actions containing "GAME_DETAILS" show the no-gift notice before the
                            // link opens.
                            if (action.contains("GAME_DETAILS")) {
                                NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_no_gift"));
                            }
                            RouterHelper.openLink(activity, action);
                        } else if (TextUtil.anyNotEmpty(detail.giftWap)) {
                            RouterHelper.openLinkWithTitle(activity, detail.giftWap, ResourceUtil.getStringRes("m4399_ope_index_gift"));
                        } else {
                            ToastUtils2.showGameDetail(activity, ResourceUtil.getStringRes("m4399_ope_pop_gift_bag_msg"));
                        }
                    }

                });
                return visible;
            }

            private void addEmptyItem(LinearLayout container) {
                // The description depends on whether the game box is installed and is written into
                // the shared row 3.
                final int[] entry = quitEntries[3];
                entry[2] = ActivityStateHelper.isGameBoxInstalled() ?
                        ResourceUtil.getStringRes("m4399_ope_quit_empty_open_description") :
                        ResourceUtil.getStringRes("m4399_ope_quit_empty_description");
                addQuitItem(container, entry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes first, then the box is launched or a download prompt
                        // is shown.
                        dismiss();
                        if (ActivityStateHelper.isGameBoxInstalled()) {
                            Intent intent = activity.getPackageManager()
                                    .getLaunchIntentForPackage("com.m4399.gamecenter");
                            RouterHelper.launchIntent(activity, intent);
                        } else {
                            ToastUtils2.openGameDownload(activity, ResourceUtil.getStringRes("m4399_ope_box_down_msg_ask"));
                        }
                    }

                });
            }
        }.show();
    }

    /**
     * Inflates one row, wires its click listener and adds it to the container before setting its
     * texts. info[0] and info[2] are string ids, and info[1] is the label background.
     */
    private void addQuitItem(LinearLayout container, int[] info, View.OnClickListener listener) {
        View item = AppContext.inflateLayout(ResourceUtil.getLayoutRes("m4399_ope_quit_layout"));
        item.setOnClickListener(listener);
        container.addView(item);

        TextView logo = (TextView) item.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_quit_ic"));
        logo.setText(info[0]);
        logo.setBackgroundResource(info[1]);
        ((TextView) item.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_quit_content")))
                .setText(info[2]);

        // Hide the first divider line.
        clickCount++;
        // clickCount is not reset anywhere in this class, so only the first row this helper
        // instance ever adds loses its divider.
        if (clickCount == 1) {
            item.findViewById(ResourceUtil.getIdRes("m4399_ope_quit_divider_h")).setVisibility(View.GONE);
        }
    }

}
