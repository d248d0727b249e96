/*
 * Shows a tip dialog from an AuthTip, rendering its title, tip and destroy texts as HTML in the
 * three views found by resource ID.
 */
package cn.m4399.operate.identity.anti;

import android.app.Activity;
import android.text.Html;
import android.widget.TextView;

import cn.m4399.operate.aga.auth.AlCloseDialog;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.AuthTip;

class AuthTipDialog extends AlCloseDialog {

	private AuthTip tipInfo;

	AuthTipDialog(Activity owner, AuthTip tipInfo, AbsDialog.DialogBuilder builder) {
		super(owner, builder);
		this.tipInfo = tipInfo;
		// Touches outside the dialog do not dismiss it, so the tip stays until the dialog's own
		// controls close it.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void bindContent() {
		TextView title = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_title"));
		TextView tip = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_tip"));
		TextView supportForReal = findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_destroy"));

		title.setText(Html.fromHtml(tipInfo.title));
		tip.setText(Html.fromHtml(tipInfo.tipText));
		supportForReal.setText(Html.fromHtml(tipInfo.destroyText));
	}

}
