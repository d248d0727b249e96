/*
 * Shows a draggable floating button as its own window through the supplied WindowManager and its
 * layout params. A touch drag moves the window with the finger. Release snaps it to the nearer
 * screen side through a chain of handler messages sent every 16 ms, and the side and position are
 * saved in preferences. During a drag, a full-screen popup marks a drop zone at the bottom;
 * releasing there offers a dialog that removes the float. A one-shot Timer sends a HIDE message
 * that plays the side animation whenever the button is not being touched.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.logic.NoDuplicateClickListener;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatLayout extends FrameLayout {

	private WindowManager windowManager;
	private boolean isMove = false;
	private WindowManager.LayoutParams windowManagerParams;
	private float mTouchX;
	private float mTouchY;
	/**
	 * Raw screen coordinates from the latest touch event; on release x is overwritten with the
	 * snap target.
	 */
	private float x;
	/**
	 * Window x at which the snap animation starts; distance is xStart minus the target x.
	 */
	private float xStart;
	private float y;
	private int statusBarHeight;
	private Activity context;
	private int screenWidth;
	/**
	 * Snap frames per half screen width: 20 in landscape, 12 in portrait, and it stays 0 for any
	 * other orientation.
	 */
	private int step;
	private boolean isRight = false;
	private boolean isTouch = false;
	private boolean isDismissFloat = false;
	private boolean isUp;
	private float mX;
	private float distance;
	/**
	 * Frame count of the current snap, recomputed on each MOVE_SLOWLY message.
	 */
	private int count;

	private Animation animleft;
	private Animation animRight;
	private Animation animreleft;
	private Animation animreRight;
	private LinearLayout mainBtn;

	private View addView;
	/**
	 * Handler message codes; KEEP_TO_SIDE does nothing, and the Timer only sends HIDE.
	 */
	private static final int KEEP_TO_SIDE = 0;
	private static final int HIDE = 1;
	private static final int MOVE_SLOWLY = 2;
	private static final int HAVENEW = 3;

	/**
	 * Delay in milliseconds between snap frames.
	 */
	private static final int FREQUENCY = 16;

	private boolean isCancel;
	private Timer timer;
	private TimerTask timerTask;
	private View image;
	private boolean isNew;
	private boolean isHide;

	private PopupWindow popupWindow;
	private boolean isReAnim = false;
	private boolean canClick = true;
	private int animFrame;
	private PreferebceManager mPreferenceManager = null;
	private TextView mTextView = null;
	private LinearLayout mHideFloatLayout = null;
	private FrameLayout mRootLayout = null;
	/**
	 * 开始使用的红点的提示
	 */
	private ImageView mIvRedTip;

	public FloatLayout(Activity context, WindowManager.LayoutParams params, WindowManager windowManager){
		super(context);
		this.context = context;
		// The handler's inner code passes this reference to updateViewLayout.
		image = this;
		this.windowManager = windowManager;
		int layout = XResourceUtil.getLayoutId(context, "sp_float_window");
		addView = LayoutInflater.from(context).inflate(layout, this);

		mainBtn = addView.findViewById(XResourceUtil.getId(context, "ll_float_main_btn"));
		mIvRedTip = addView.findViewById(XResourceUtil.getId(context, "iv_red_tip"));
		windowManagerParams = params;
		isMove = false;
		if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			step = 20;
		} else if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
			step = 12;
		}
		statusBarHeight = getStatusHeight(context);

		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		mPreferenceManager = new PreferebceManager(context);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the button reach the window below, and the
		// top-left gravity makes x and y offsets from the screen's top-left corner.
		windowManagerParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
		windowManagerParams.format = 1;
		windowManagerParams.flags = windowManagerParams.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_FULLSCREEN;
		windowManagerParams.gravity = Gravity.TOP | Gravity.LEFT;
		// The window reopens at the last position saved on release.
		windowManagerParams.x = (int) mPreferenceManager.getFloatX();
		windowManagerParams.y = (int) mPreferenceManager.getFloatY();
		windowManagerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		animleft = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_half_left"));
		animreleft = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_re_half_left"));
		animRight = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_half_right"));
		animreRight = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_re_half_right"));
		isRight = mPreferenceManager.isDisplayRight();
		setShowRedPoint();
		// The button hides about 20 ms after it is created.
		startTimerCount();
	}

	/**
	 * Every branch sets the same background, so the effect that matters is setting isNew in memory
	 * and in preferences.
	 */
	public void setLeftRightResource() {
		XPreferenceUtil.setParam(context, "isnew", true);
		isNew = true;
		if(isHide) {
			if(isRight) {
				mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
			}else {
				mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
			}
		}else {
			mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
		}
	}

	public void setShowNewPoint() {
		if(isRight) {
			mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
		}else {
			mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
		}
	}

	public void setHideNewPoint() {

		mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));

	}

	public void setAllHideNewPoint() {
		isNew = false;
		XPreferenceUtil.setParam(context, "isnew", false);
	}

	public void startReLeftAnimation() {
		mainBtn.startAnimation(animreleft);
	}

	/**
	 * Consumes every event by returning true, and stores each event's raw coordinates in x and y
	 * before the action is handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		isTouch = true;
		isUp = false;
		xStart = 0;
		x = event.getRawX();
		y = event.getRawY();

		// isReAnim is set by HIDE, so the first event after a hide plays the reverse animation
		// that brings the button back.
		if(isReAnim) {
			isReAnim = false;
			if(isRight) {
				mainBtn.startAnimation(animreRight);
			} else {
				mainBtn.startAnimation(animreleft);
			}
		}

		switch(event.getAction()) {
		// mTouchX and mTouchY hold the finger's offset inside the view. Cancelling the timer also
		// drops pending snap frames, because it clears all handler messages.
		case MotionEvent.ACTION_DOWN:
			isMove = false;
			mTouchX = event.getX();
			mTouchY = event.getY();
			cancelTimerCount();
			canClick = true;
			break;
		case MotionEvent.ACTION_MOVE:
			int absX = Math.abs((int)(event.getX() - mTouchX));
			int absY = Math.abs((int)(event.getY()-mTouchY));
			// Movement of up to 5 pixels on both axes still counts as a tap.
			if (absX > 5 || absY > 5) {
				isMove = true;

				if(isNew) {
					setShowNewPoint();
					updateViewPosition();
				}else {
					// A new overlay tree is built on every move event, but the popup is only
					// created when none exists, so only the first tree of a drag is shown.
					mTextView = new TextView(context);
					FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					mTextView.setLayoutParams(tvParams);
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					mTextView.setTextColor(Color.WHITE);
					mTextView.setText("拖到此处隐藏");

					mHideFloatLayout = new LinearLayout(context);
					FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					lp1.gravity = Gravity.BOTTOM | Gravity.CENTER;
					lp1.bottomMargin = CommonUtil.getDip(context, 10);
					mHideFloatLayout.setLayoutParams(lp1);
					mHideFloatLayout.setOrientation(LinearLayout.VERTICAL);
					mHideFloatLayout.setGravity(Gravity.CENTER);
					mHideFloatLayout.addView(mTextView);

					mRootLayout = new FrameLayout(context);
					int roundBg = Color.parseColor("#A0000000");
					// Gradient running from semi-transparent black at the bottom to transparent at
					// the top.
					GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{roundBg, 0x0000});
					mRootLayout.setBackgroundDrawable(gd1);
					mRootLayout.addView(mHideFloatLayout);

					if(popupWindow == null) {
						popupWindow = new PopupWindow(mRootLayout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
						popupWindow.setFocusable(true);
						popupWindow.setTouchable(true);
						popupWindow.setClippingEnabled(false);
						popupWindow.showAtLocation(mRootLayout, Gravity.CENTER, 0, 0);
					}

					WindowManager win = context.getWindowManager();
					int w = win.getDefaultDisplay().getWidth();
					int h = win.getDefaultDisplay().getHeight();
					// Drop zone check. With w=1080 and h=1920, the finger must be at y≥1820 with x
					// between about 385.7 and 675.
					if(y >= h - 100 && (x >= w / 2.8 && x <= w / 1.6)) {
						isDismissFloat = true;
					}else {
						isDismissFloat = false;
					}

					updateViewPosition();
				}

			}
			break;
		case MotionEvent.ACTION_UP:
			isTouch = false;
			// Nulling the popup lets the next drag create a fresh one.
			if(popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			if(isDismissFloat) {
				isDismissFloat = false;
				MainDialog dialog = new MainDialog(context);
				dialog.setCancelIsGone(true);
				dialog.setTipText("是否隐藏悬浮窗(摇晃手机可再次打开)");
				dialog.setCancelText("取消");
				dialog.setOtherText("取消");
				dialog.setConfimText("隐藏");
				dialog.setOnCancelListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOnOhterListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setOnConfirmListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Confirming hands removal of the float to FloatManager.
						FloatManager.getInstance(context).removeView();
					}
				});
				dialog.setCancelable(true);
				dialog.show();
			}

			// Integer division happens before the float conversion, so an odd width loses the half
			// pixel.
			float left = screenWidth / 2;
			if (isMove) {
				isUp = true;
				mX = mTouchX;
				isMove = false;
				// 当前位置<=屏幕的一半，则左边靠边，否则右边靠边
				if(x <= (left)){
					xStart = x - mTouchX;
					x = 0;
					isRight = false;
				} else{
					xStart = x; 
					x = screenWidth + mTouchX + image.getWidth();
					isRight = true;
				}
				// The saved x is the snap target, not the current position, so the next start
				// opens at the docked side.
				mPreferenceManager.setFloatX(x);
				mPreferenceManager.setFloatY(y - mTouchY);
				mPreferenceManager.setDisplayRight(isRight);
				updateViewPosition();
			}else{
				if(isNew){
					setShowNewPoint();
				}
				// 单击事件
				if (mClickListener != null && canClick) {
					mClickListener.onClick(this);
					mIvRedTip.setVisibility(View.GONE);
				}
			}
			mTouchX = mTouchY = 0;
			break;
		}
		return true;
	}

	public boolean isHide() {
		return isHide;
	}

	private NoDuplicateClickListener mClickListener;
	public void setNoDuplicateClickListener(NoDuplicateClickListener clickListener) {
		mClickListener = clickListener;
	}

	// 更新浮动窗口位置参数
	private void updateViewPosition() {
		// After a release, clicks are disabled and the first snap frame is queued; otherwise the
		// window follows the finger, offset by the touch point inside the view.
		if(isUp) {
			canClick = false;
			distance = xStart - x;
			animFrame = 0;
			windowManagerParams.y = (int) (y - mTouchY);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(MOVE_SLOWLY);
				}
			}, FREQUENCY);
		}else{
			windowManagerParams.x = (int) (x - mTouchX);
			windowManagerParams.y = (int) (y - mTouchY);
			windowManager.updateViewLayout(this, windowManagerParams);
		}
		// Re-applies the red tip and the gravity for the current side on every position update.
		setShowRedPoint();
	}

	/**
	 * Schedules a single run after 20 ms on the Timer thread. It posts HIDE to the main-looper
	 * handler only if no touch is active and the timer has not been cancelled.
	 */
	public void startTimerCount() {
		isCancel = false;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if(!isTouch&&!isCancel) {
					handler.sendEmptyMessage(HIDE);
				} 
			}
		};
		timer.schedule(timerTask, 20);
	}

	public void cancelTimerCount() {
		isCancel = true;
		if(timer!=null) {
			timer.cancel();
			timer = null;
		}
		if(timerTask!=null) {
			timerTask.cancel();
			timerTask = null;
		}
		if(handler!=null) {
			// Passing null removes every pending message and posted runnable, which stops an
			// ongoing snap animation.
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Reads the status bar height by reflection on the framework's internal dimension resources,
	 * and returns -1 if any step throws.
	 */
	public static int getStatusHeight(Context context) {
		int statusHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	public View getView() {
		return mainBtn;
	}

	/**
	 * Bound to the main looper, so messages from the Timer thread still update views on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case KEEP_TO_SIDE:

				break;
			case HIDE:
				// Setting isReAnim makes the next touch event reverse this animation.
				isHide = true;
				if(isRight) {
					isReAnim = true;
					mainBtn.startAnimation(animRight);
				}else {
					isReAnim = true;
					mainBtn.startAnimation(animleft);
				}
				break;
			case MOVE_SLOWLY:
				// This compares against the count from the previous message, so clicks are
				// re-enabled on the message after the last frame.
				if(animFrame == count + 1) {
					canClick = true;
				}
				// Example in portrait: step 12, distance 280 and screenWidth 1080 give
				// 12·2·280/1080 = 6.22, so count is 6. Frames 0 to 6 move x from 280 to 0 in steps
				// of about 46.7 pixels, 16 ms apart. When animFrame reaches 7, the hide timer
				// restarts.
				count = (int) (step * 2 * Math.abs(distance) / screenWidth);
				if(animFrame <= count) {
					windowManagerParams.x = (int) (xStart - (float) animFrame * distance / count);
					windowManager.updateViewLayout(image, windowManagerParams);
					animFrame++;

					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							handler.sendEmptyMessage(MOVE_SLOWLY);
						}
					}, FREQUENCY);

				} else {
					startTimerCount();
				}
				break;
			case HAVENEW:
				setLeftRightResource();
			}
		}

	};

	/**
	 * 开始执行红点的更新
	 */
	public void setShowRedPoint() {
		// The tip visibility comes from a stored preference flag. The gravity mirrors the docked
		// side: START when docked right, END when docked left.
		boolean showRedTip = XPreferenceUtil.getPreference(context, "is_new_red_packe", false);
		if (showRedTip) {
			mIvRedTip.setVisibility(View.VISIBLE);
		} else {
			mIvRedTip.setVisibility(View.GONE);
		}
		if (isRight) {
			mainBtn.setGravity(Gravity.START);
		} else {
			mainBtn.setGravity(Gravity.END);
		}
	}
}
