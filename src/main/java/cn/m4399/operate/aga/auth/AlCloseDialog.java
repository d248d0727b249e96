/*
 * Action dialog that dismisses itself when a local "close.secondary.dialog" broadcast arrives
 * while its host activity is alive, and can show an optional scrollable message. The receiver is
 * registered during construction and unregistered in dismiss, so it stays active for as long as
 * the dialog has not been dismissed. ForeignFragment sends this broadcast when no name-auth
 * listener is set.
 */
package cn.m4399.operate.aga.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewStub;
import android.widget.TextView;

import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

public class AlCloseDialog extends ActionDialog {

	private CharSequence message;
	private LocalBroadcastManager localManager;
	private BroadcastReceiver closeReceiver;

	public AlCloseDialog(Activity activity, AbsDialog.DialogBuilder builder) {
		super(activity, builder);

		registerCloseReceiver(activity);
	}

	public AlCloseDialog(Activity activity, AbsDialog.DialogBuilder builder, CharSequence message) {
		this(activity, builder);

		// The message is assigned after the receiver is registered; bindContent reads it to decide
		// whether to inflate the message view.
		this.message = message;
	}

	private void registerCloseReceiver(final Activity activity) {
		// Close on receiving the close.secondary.dialog broadcast
		localManager = LocalBroadcastManager.getInstance(activity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("close.secondary.dialog");
		closeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Dismissal is skipped when the host activity is no longer alive.
				if (ActivityStateHelper.isAlive(activity)) {
					dismiss();
				}
			}
		};
		localManager.registerReceiver(closeReceiver, intentFilter);
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// The null checks keep dismiss from failing if registration never completed.
		if (null != localManager && null != closeReceiver) {
			localManager.unregisterReceiver(closeReceiver);
		}
	}

	@Override
	protected void bindContent() {
		// A null or empty message leaves the stub uninflated.
		if (!TextUtils.isEmpty(message)) {
			ViewStub adultMsgStub = (ViewStub) findViewById(
					ResourceUtil.getIdRes("m4399_component_stub_msg_view"));
			// Inflating the stub comes before the lookup of the message TextView below.
			adultMsgStub.inflate();

			TextView content = (TextView) findViewById(ResourceUtil.getIdRes("m4399_component_tv_message"));

			// Allow scrolling long messages.
			content.setMovementMethod(new ScrollingMovementMethod());

			content.setText(message);
		}
	}
}
