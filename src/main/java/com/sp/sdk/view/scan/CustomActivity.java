/*
 * Full-screen QR scanner activity that authorizes a login from another device. initUI finds the
 * views by resource name, hands them to CaptureHelper and registers a result callback. Each
 * decoded string goes to MainModel.verifyQrcode with false. When that call reports back, the
 * string is posted to mHandler, whose handleMessage opens a confirmation dialog. Pressing allow in
 * that dialog sends the same string to verifyQrcode again with true. Lifecycle and touch events
 * are forwarded to CaptureHelper, so the camera follows the activity's state.
 */
package com.sp.sdk.view.scan;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.QrCodeLoginCallback;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

public class CustomActivity extends Activity {

	private SurfaceView surfaceView;
	private View ivTorch;

	private ViewfinderView viewfinderView;

	private boolean isContinuousScan;
	private CaptureHelper mCaptureHelper;
	private Activity mActivity;

	private ImageView mIvBack;
	private Handler mHandler;
	/**
	 * Message code for a scanned string that passed the first verifyQrcode step; handleMessage
	 * ignores any other what value.
	 */
	private final int QRCODE_LOGIN = 0;
	private MainModel mainModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int resId = XResourceUtil.getLayoutId(this, "sp_custom_dialog");
		setContentView(resId);
		mainModel = new MainModel();
		mActivity = this;
		initUI();
		// Created without a Looper argument inside onCreate, so it is bound to the main thread;
		// showDialog runs on the UI thread whatever thread the verify callback posts from.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == QRCODE_LOGIN) {
					final String code = (String) msg.obj;
					showDialog(code);
				}
			}
		};

	}

	/**
	 * Asks the user whether to let the other device log in to this account. The dialog is attached
	 * to MasterAPI's current activity rather than this one. The button set as "other" is labeled
	 * allow: it sends code to verifyQrcode with true and shows a toast when that reports back. The
	 * confirm button is labeled cancel and only dismisses the dialog.
	 */
	private void showDialog(final String code) {
		final MainDialog dialog = new MainDialog(MasterAPI.getInstance().getActivity());
		dialog.setCancelIsGone(true);
		dialog.setTitleText("扫码授权登录");
		dialog.setTipText("是否允许其他设备登录您的账号");
		dialog.setOtherText("允许");
		dialog.setConfimText("取消");
		dialog.setOnOhterListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = MasterAPI.getInstance().getActivity();
				mainModel.verifyQrcode(activity, code, new QrCodeLoginCallback() {
					@Override
					public void onResult(String url) {
						ToastUtils.clientToastShort(CustomActivity.this.mActivity, Tips.TIPS_VERIFY_QRLOGIN);
					}
				},true);
				dialog.dismiss();

			}
		});
		dialog.setOnConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}

	private void initUI() {
		surfaceView = findViewById(XResourceUtil.getId(this,"surfaceView"));
		viewfinderView = findViewById(XResourceUtil.getId(this,"viewfinderView"));
		ivTorch = findViewById(XResourceUtil.getId(this,"ivFlash"));
		// Read before the CaptureHelper chain at the end of this method, which passes it to
		// continuousScan; it is false when the intent carries no such extra.
		isContinuousScan = getIntent().getBooleanExtra("key_continuous_scan", false);
		mIvBack = findViewById(XResourceUtil.getId(this, "iv_back"));
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mCaptureHelper = new CaptureHelper(this,surfaceView,viewfinderView,ivTorch);
		mCaptureHelper.setOnCaptureCallback( new OnCaptureCallback() {
			@Override
			public boolean onResultCallback(String result) {
				// In continuous mode each decoded string is logged before it is verified.
				if (isContinuousScan) {
					LogUtil.d("SPSDK", result);
				}
				mainModel.verifyQrcode(MasterAPI.getInstance().getActivity(), result, new QrCodeLoginCallback() {
					@Override
					public void onResult(String url) {
						// Only the scanned text travels to the handler; the url handed to onResult
						// is not used.
						Message msg = new Message();
						msg.what = QRCODE_LOGIN;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				},false);

				// return true 拦截自动相同结果重复回调
				// 返回false 对相同的结果不拦截，连续扫码情况下会重复回调
				return false;
			}
		});
		mCaptureHelper.onCreate();
		mCaptureHelper.vibrate(true)
				.fullScreenScan(true)
				.supportVerticalCode(false)// 支持扫垂直条码
				.supportLuminanceInvert(true)// 是否支持识别反色（黑白反色）的二维码
				.continuousScan(isContinuousScan);// 是否开启连扫能力
	}

	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera preview is resumed and paused together with the activity.
		mCaptureHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCaptureHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is released when the activity is destroyed.
		mCaptureHelper.onDestroy();
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The helper sees every touch first; its result is ignored, and the activity's default
		// handling decides the return value.
		mCaptureHelper.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
