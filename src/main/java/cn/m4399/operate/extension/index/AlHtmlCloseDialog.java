/*
 * Base for user-center HTML dialogs that close together. Each instance registers a local broadcast
 * receiver in its constructor and dismisses itself when the shared close action arrives. A tap
 * outside the content, or a subclass close tool, sends that one broadcast, which dismisses every
 * open instance, including stacked child dialogs. dismiss unregisters the receiver, and
 * bindContent wires the outside tap and applies the corner layout through UserCenterHelper.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

public abstract class AlHtmlCloseDialog extends HtmlDialog {
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver closeReceiver;
    protected RelativeLayout parentLayout;

    public AlHtmlCloseDialog(final Activity activity, String url, int hasNavigationBar,
                      AbsDialog.DialogBuilder builder) {
        // The builder is changed in place, so cancelable, animation, full width and theme always
        // override whatever the caller set on it.
        super(activity, url, hasNavigationBar, builder.setCancelable(true)
                .setAnimations(ResourceUtil.getStyleRes("m4399.Operate.Anim.UserCenterDialog"))
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setTheme(ResourceUtil.getStyleRes("m4399.Operate.UserCenterDialog.Theme")));
        setOwnerActivity(activity);
        registerCloseReceiver(activity);
    }

    private void registerCloseReceiver(final Activity activity) {
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast that arrives after the owner activity is no longer alive is ignored,
                // and the dialog is not dismissed.
                if (ActivityStateHelper.isAlive(activity)) {
                    AlHtmlCloseDialog.this.dismiss();
                }
            }
        };
        broadcastManager.registerReceiver(closeReceiver, UserCenterHelper.createCloseFilter());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (broadcastManager != null && closeReceiver != null) {
            broadcastManager.unregisterReceiver(closeReceiver);
        }
    }

    @Override
    protected void bindContent() {
        super.bindContent();
        // Set click to dismiss.
        parentLayout = (RelativeLayout) findViewById(
                ResourceUtil.getIdRes("m4399_ope_id_rl_parent"));
        // Taps inside the container are consumed by the empty listener that applyCornerPadding
        // installs, so only the padding area around the panel reaches this handler.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseRequested();
            }
        });

        // Give corner for user center.
        CornerLinearLayout container = (CornerLinearLayout) findViewById(
                ResourceUtil.getIdRes("m4399_ope_id_ll_container"));
        // The layout must supply a CornerLinearLayout under this id or the cast fails. Offset 0
        // gives the base padding, which UserCenterDialog later overwrites with its own offset.
        UserCenterHelper.applyCornerPadding(parentLayout, container, 0);
    }

    /**
     * Because this sends a broadcast rather than dismissing directly, every open dialog listening
     * for the close action closes, including this one.
     */
    protected void onCloseRequested() {
        UserCenterHelper.sendCloseBroadcast(getOwnerActivity());
    }
}
