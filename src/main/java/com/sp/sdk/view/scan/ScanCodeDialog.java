/*
 * Dialog form of the same QR scanner: the layout and views are looked up by name, CaptureHelper is
 * built over them, and every decoded string goes to MainModel.verifyQrcode with false. A toast is
 * shown when the model reports back, and unlike the activity there is no confirmation step. The
 * helper is created in findViewById, resumed in onStart and destroyed in onStop, so findViewById
 * must have run before the dialog starts.
 */
package com.sp.sdk.view.scan;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.sp.sdk.core.callback.QrCodeLoginCallback;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.BaseDialog;

public class ScanCodeDialog extends BaseDialog {

	private SurfaceView surfaceView;

	private View ivTorch;

	private ViewfinderView viewfinderView;

	private boolean isContinuousScan;
	private CaptureHelper mCaptureHelper;
	private long mLastTime = 0;

	private ImageView mIvBack;
	protected Activity mContext;
	private MainModel mainModel;

	public ScanCodeDialog(Activity context) {
		super(context, true);
		this.mContext = context;
		mainModel = new MainModel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied after super.onCreate so the dialog window hides the status bar while scanning.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void loadLayout() {
		setContentView("sp_custom_dialog");
		setCancelable(true);
		// The back key dismisses the dialog, but a touch outside it does not.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void findViewById() {
		// Ids are resolved by name against the hosting activity, so the layout must define
		// surfaceView, viewfinderView, ivFlash and iv_back.
		surfaceView = findViewById(XResourceUtil.getId(mContext,"surfaceView"));
		viewfinderView = findViewById(XResourceUtil.getId(mContext,"viewfinderView"));
		ivTorch = findViewById(XResourceUtil.getId(mContext,"ivFlash"));
		mIvBack = findViewById(XResourceUtil.getId(mContext, "iv_back"));

		mCaptureHelper = new CaptureHelper(mContext,surfaceView,viewfinderView,ivTorch);
		mCaptureHelper.setOnCaptureCallback(new OnCaptureCallback() {
			@Override
			public boolean onResultCallback(final String result) {
				if (isContinuousScan) {
					// 连扫情况下，返回false 对相同的结果不拦截，会重复回调
				}
				mainModel.verifyQrcode(mContext, result, new QrCodeLoginCallback() {
					@Override
					public void onResult(String url) {
						ToastUtils.clientToastShort(mContext, Tips.TIPS_VERIFY_QRCODE);
					}
				},false);

				// Returning false lets the helper report the same result again instead of
				// filtering repeats.
				return false;
			}
		});
		mCaptureHelper.onCreate();
		mCaptureHelper.vibrate(true)
				.fullScreenScan(true)
				.supportVerticalCode(true)// 支持扫垂直条码
				.supportLuminanceInvert(true)// 是否支持识别反色（黑白反色）的二维码
				.continuousScan(isContinuousScan);// 是否开启连扫能力
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		// mIvBack is assigned in findViewById, which therefore has to run before this.
		mIvBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The id is looked up by name on each click; only the back arrow is handled.
		if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
			dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mCaptureHelper.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The helper is destroyed on stop rather than paused, so the camera is fully released
		// whenever the dialog leaves the screen.
		mCaptureHelper.onDestroy();
	}
}
