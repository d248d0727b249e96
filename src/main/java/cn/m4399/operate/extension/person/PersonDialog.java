/*
 * Base for user-center dialogs. It sets the dialog to be cancelable, full width, and to use the
 * user-center animation and theme. A local broadcast receiver dismisses the dialog whenever the
 * user-center close broadcast arrives, and dismiss unregisters it again. bindContent makes a tap
 * on the root layout send that same broadcast, so every dialog listening to it closes together.
 * Subclasses fill loadInfo, which initViews calls.
 */
package cn.m4399.operate.extension.person;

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
import cn.m4399.operate.extension.index.CornerLinearLayout;
import cn.m4399.operate.extension.index.UserCenterHelper;
import cn.m4399.operate.support.app.AbsDialog;

abstract class PersonDialog extends AbsDialog {

  /**
   * Protected so subclasses can reach the root view once bindContent has bound it.
   */
  protected RelativeLayout rootLayout;
  private LocalBroadcastManager broadcastManager;
  private BroadcastReceiver receiver;

  PersonDialog(Activity ownerActivity, DialogBuilder b) {
    super(ownerActivity, b
        .setCancelable(true)
        .setAnimations(ResourceUtil.getStyleRes("m4399.Operate.Anim.UserCenterDialog"))
        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        .setTheme(ResourceUtil.getStyleRes("m4399.Operate.UserCenterDialog.Theme")));
    setOwnerActivity(ownerActivity);

    // Registration happens at construction, before the dialog is shown; dismiss is the matching
    // unregister.
    registerLogoutReceiver(ownerActivity);
  }

  @Override
  protected void initViews() {
    loadInfo();
  }

  @Override
  public void dismiss() {
    super.dismiss();
    // Both fields are set in the constructor; the null check only matters if registration did not
    // complete.
    if (null != broadcastManager && null != receiver) {
      broadcastManager.unregisterReceiver(receiver);
    }
  }

  private void registerLogoutReceiver(final Activity activity) {
    broadcastManager = LocalBroadcastManager.getInstance(activity);
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Only dismisses while the owner activity is alive, so a broadcast that arrives during
        // teardown does not touch a dead window.
        if (ActivityStateHelper.isAlive(activity)) {
          dismiss();
        }
      }
    };
    broadcastManager.registerReceiver(receiver, UserCenterHelper.createCloseFilter());
  }

  @Override
  protected void bindContent() {
    rootLayout = (RelativeLayout) findViewById(ResourceUtil.getIdRes("m4399_ope_id_rl_parent"));
    rootLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the root layout closes the whole user center, not just this page.
        closeToIndex();
      }
    });

    final CornerLinearLayout container = (CornerLinearLayout) findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_container"));

    UserCenterHelper.applyCornerPadding(rootLayout, container, 0);
  }

  /**
   * Runs before the views are bound: subclasses start fetching what they show.
   */
  protected void loadInfo() {
  }

  /**
   * The broadcast also reaches this dialog's own receiver, so this dialog is dismissed together
   * with the others.
   */
  protected void closeToIndex() {
    UserCenterHelper.sendCloseBroadcast(getOwnerActivity());
  }
}
