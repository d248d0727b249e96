/*
 * Shows a full-screen popup that lists each of nineteen SDK entry points and lifecycle hooks, one
 * per line, next to the value stored under that name in preferences, or a fixed fallback text when
 * nothing is stored. loadLayout builds the whole view tree in code rather than from a layout
 * resource and keeps the prompt TextView in mPromptView. processLogic later fills that view, so it
 * depends on loadLayout having run first. The single button carries a tag that onClick matches to
 * close the dialog.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

public class SelfHelperDialog extends BaseDialog{

	/**
	 * Created in loadLayout and written only in processLogic, so it is null until loadLayout has
	 * run.
	 */
	private TextView mPromptView;
	protected Context mContext;

	public SelfHelperDialog(Context context) {
		super(context, true);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hides the status bar while this dialog's window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// With both flags set, the back key and a tap outside the window each close the dialog.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void loadLayout() {
		Window window = getWindow();
		// The prompt has weight 8 and the title and button row weight 1 each, so any spare height
		// in the vertical layout is split 1:8:1 and the list gets most of it.
		LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 8);
		margin.bottomMargin = 5;
		margin.topMargin = 5;
		margin.gravity = Gravity.CENTER;
		LinearLayout.LayoutParams margin2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		margin2.weight = 1;
		//布局
		LinearLayout l = new LinearLayout(mContext);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setPadding(10, 5, 10, 10);
		l.setBackgroundColor(Color.parseColor("#FFFFFF"));
		//标题
		TextView tvTitle = new TextView(mContext);
		tvTitle.setTextColor(Color.parseColor("#56abe4"));
		tvTitle.setPadding(10, 5, 10, 5);
		tvTitle.setTextSize(18);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setText("接口对接表");
		//内容
		mPromptView = new TextView(mContext);
		mPromptView.setTextColor(Color.parseColor("#000000"));
		mPromptView.setPadding(10, 10, 10, 10);
		mPromptView.setTextSize(14);
		mPromptView.setGravity(Gravity.CENTER);
		//确定按钮
		TextView tvAssign = new TextView(mContext);
		// #CCFFFFFF is white with alpha 0xCC, about 80% opacity.
		tvAssign.setTextColor(Color.parseColor("#CCFFFFFF"));
		// onClick recognises this button only by this tag string, so the two must change together.
		tvAssign.setTag("doFeedbackView");
		tvAssign.setTextSize(16);
		// setText receives a string resource id here, looked up by name at runtime.
		tvAssign.setText(XResourceUtil.getStringId(mContext, "sp_btn_assign"));
		tvAssign.setGravity(Gravity.CENTER);
		tvAssign.setOnClickListener(this);
		tvAssign.setBackgroundResource(XResourceUtil.getDrawableId(mContext, "sp_green_button_selector"));
		tvAssign.setPadding(20, 20, 20, 20);
		LinearLayout l_layout = new LinearLayout(mContext);
		l_layout.setOrientation(LinearLayout.HORIZONTAL);
		l_layout.addView(tvAssign, margin2);
		l_layout.setPadding(10, 10, 10, 10);
		//加入到layout里面
		l.addView(tvTitle, margin2);
		l.addView(mPromptView, margin);
		l.addView(l_layout, margin2);
		// -1 is 0xFFFFFFFF, opaque white, used for both the fill and the 5 px stroke, with 15 px
		// rounded corners.
		GradientDrawable bgDrawable = new GradientDrawable();
		bgDrawable.setColor(-1);
		bgDrawable.setCornerRadius(15.0F);
		bgDrawable.setStroke(5, -1);
		window.setContentView(l);
		window.setBackgroundDrawable(bgDrawable);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
		// Each key is read with the fallback text as its default, so a hook that was never
		// recorded still gets a line. For example, if nothing was stored under "pay", that line
		// reads "pay:  " followed by the fallback.
		String onCreate = "onCreate:  " + XPreferenceUtil.getPreference(mContext, "onCreate", "未调用");
		String login = "login:  " + XPreferenceUtil.getPreference(mContext, "login", "未调用");
		String logout = "logout:  " + XPreferenceUtil.getPreference(mContext, "logout", "未调用");
		String pay = "pay:  " + XPreferenceUtil.getPreference(mContext, "pay", "未调用");
		String setLogoutListener = "setLogoutListener:  " + XPreferenceUtil.getPreference(mContext, "setLogoutListener", "未调用");
		String setGameData = "setGameData:  " + XPreferenceUtil.getPreference(mContext, "setGameData", "未调用");

		String validUser = "validUser:  " + XPreferenceUtil.getPreference(mContext, "validUser", "未调用");
		String showCertification = "showCertification:  " + XPreferenceUtil.getPreference(mContext, "showCertification", "未调用");
		String onActivityResult = "onActivityResult:  " + XPreferenceUtil.getPreference(mContext, "onActivityResult", "未调用");
		String onRequestPermissionsResult = "onRequestPermissionsResult:  " + XPreferenceUtil.getPreference(mContext, "onRequestPermissionsResult", "未调用");

		String onStart = "onStart:  " + XPreferenceUtil.getPreference(mContext, "onStart", "未调用");
		String onResume = "onResume:  " + XPreferenceUtil.getPreference(mContext, "onResume", "未调用");
		String onPause = "onPause:  " + XPreferenceUtil.getPreference(mContext, "onPause", "未调用");
		String onStop = "onStop:  " + XPreferenceUtil.getPreference(mContext, "onStop", "未调用");
		String onRestart = "onRestart:  " + XPreferenceUtil.getPreference(mContext, "onRestart", "未调用");
		String onNewIntent = "onNewIntent:  " + XPreferenceUtil.getPreference(mContext, "onNewIntent", "未调用");
		String onBackPressed = "onBackPressed:  " + XPreferenceUtil.getPreference(mContext, "onBackPressed", "未调用");
		String onDestroy = "onDestroy:  " + XPreferenceUtil.getPreference(mContext, "onDestroy", "未调用");
		String exit = "exit:  " + XPreferenceUtil.getPreference(mContext, "exit", "未调用");

		// Joins the nineteen lines in the order above, each ended by a newline. The text view
		// centres every line.
		String message = onCreate + "\n" + login + "\n" + logout + "\n" + pay + "\n" + setLogoutListener + "\n" + setGameData + "\n" + validUser + "\n" + showCertification + "\n" + onActivityResult + "\n" + onRequestPermissionsResult + "\n" + onStart + "\n" + onResume + "\n" + onPause + "\n" + onStop + "\n" + onRestart + "\n" + onNewIntent + "\n" + onBackPressed + "\n" + onDestroy + "\n" + exit + "\n";
		mPromptView.setText(message);
	}

	@Override
	public void onClick(View v) {
		// Only the tagged confirm button closes the dialog; any other view passed in is ignored.
		if ("doFeedbackView".equals(v.getTag())) {
			dismiss();
		}
	}

}
