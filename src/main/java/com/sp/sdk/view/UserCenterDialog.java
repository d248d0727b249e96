/*
 * Presents the logged-in user's account page: the username, the app and SDK versions, and rows
 * that open the password change, phone binding and identity verification dialogs, plus logout and
 * close. The bound phone and id card are first read from preferences, and each row already bound
 * is shown as done and disabled. While the dialog is started, a receiver for the "com.sp.userpage"
 * broadcast updates the same rows when binding or verification finishes elsewhere, or closes the
 * dialog. Two taps on the SDK version within a second open the SelfHelperDialog.
 */
package com.sp.sdk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.utils.SDKManagerUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

public class UserCenterDialog extends BaseDialog {

    public static final String mPhoneAction = "action_phone_callback_result";
    protected Context mContext;
    private TextView mTextView_UserName;
    private RelativeLayout mRelativeLayout_change_password;
    private RelativeLayout mRelativeLayout_safe_setting;
    private RelativeLayout mRelativeLayout_identity_verification;
    private TextView mTextView_exit;
    private TextView mTextView_phone;
    /**
     * Time of the last tap on the SDK version text. It starts at 0, so the first tap never counts
     * as a double tap.
     */
    private long mLastTime = 0;
    private TextView mTvIdCard;
    private ImageView imageView_user_close;
    private TextView mTvAppVersion;
    private TextView mTvSdkVersion;
    /**
     * Created on the first double tap and reused after that.
     */
    private SelfHelperDialog mSelfHelperDialog;
    /**
     * Non-null exactly while the receiver is registered; the register and unregister methods keep
     * this pairing.
     */
    private UserPageReceiver userPageReceiver;

    public UserCenterDialog(Context context) {
        super(context, true);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // mTextView_UserName is only assigned in findViewById, so this line needs that hook to
        // have run by the time super.onCreate returns.
        mTextView_UserName.setText(MasterAPI.getInstance().getUsername());
    }

    @Override
    protected void findViewById() {
        mRelativeLayout_change_password = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "rl_change_password"));
        mRelativeLayout_safe_setting = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "rl_user_safe_setting"));
        mRelativeLayout_identity_verification = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "rl_identity_verification"));
        mTextView_exit = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_exit"));
        mTextView_phone = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_user_safe_setting_next"));
        mTextView_UserName = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_username"));
        mTvIdCard = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_rl_identity_verification_next"));
        mTvAppVersion = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_app_version"));
        mTvSdkVersion = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_sdk_version"));
        imageView_user_close = (ImageView) findViewById(XResourceUtil.getId(mContext, "img_user_close"));
        String bd_phone = (String) XPreferenceUtil.getPreference(mContext, "phone", "");
        String bd_idcard = (String) XPreferenceUtil.getPreference(mContext, "id_card", "");
        // A stored phone means binding is done: the phone is shown and the row disabled, so the
        // bind dialog cannot be opened again.
        if (!TextUtils.isEmpty(bd_phone)) {
            mTextView_phone.setText(bd_phone);
            if (mRelativeLayout_safe_setting.isEnabled()) {
                mRelativeLayout_safe_setting.setEnabled(false);
            }
        }
        // Only whether an id card is stored matters here. Its value is never shown, only a fixed
        // verified label.
        if (!TextUtils.isEmpty(bd_idcard)) {
            mTvIdCard.setText("已认证");
            if (mRelativeLayout_identity_verification.isEnabled()) {
                mRelativeLayout_identity_verification.setEnabled(false);
            }
        }
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_user_center");
        setCancelable(true);
        // The back key closes the dialog, but taps outside it do not.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void setListener() {
        mRelativeLayout_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ModifyPasswordDialog(mContext).show();

            }
        });

        mRelativeLayout_safe_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BindMobileDialog(mContext).show();
            }
        });

        mRelativeLayout_identity_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccSecurityDialog accSecurityDialog = new AccSecurityDialog(mContext);
                accSecurityDialog.show();
            }
        });

        mTextView_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Logs out through MainController before closing this page.
                MainController.getInstance().logout();

                UserCenterDialog.this.dismiss();
            }
        });

        imageView_user_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserCenterDialog.this.dismiss();
            }
        });

        mTvSdkVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double-tap check. Taps at 5000 and 5600 ms are 600 ms apart, under 1000, so the
                // second tap opens the helper; a further tap at 7000 ms is 1400 ms later and only
                // resets the clock.
                if (System.currentTimeMillis() - mLastTime < 1000) {
                    //打开界面
                    if (mSelfHelperDialog == null) {
                        mSelfHelperDialog = new SelfHelperDialog(mContext);
                    }
                    // Keeps the same instance from being shown twice when taps come in quickly.
                    if (!mSelfHelperDialog.isShowing()) {
                        mSelfHelperDialog.show();
                    }
                }
                // Updated after every tap, whether or not it opened the helper, so each tap is
                // measured against the one before it.
                mLastTime = System.currentTimeMillis();
            }
        });

    }

    @Override
    protected void processLogic() {
        mTvAppVersion.setText("APP版本号: " + SDKManagerUtils.getVersionName(mContext));
        // The SDK version comes from the SDK's base config under the key SDK_VERSION.
        mTvSdkVersion.setText("SDK版本号: " + MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver lives only from onStart to onStop, so broadcasts sent while the dialog is
        // stopped are missed.
        registerBindPhoneReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterBindPhoneReceiver();
    }

    private void registerBindPhoneReceiver() {
        // The null check keeps a repeated onStart from registering a second receiver.
        if (userPageReceiver == null) {
            userPageReceiver = new UserPageReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sp.userpage");
            // From API 33 a receiver for non-system broadcasts must state whether it is exported.
            // NOT_EXPORTED takes only broadcasts from this app; before 33 the manifest's signature
            // permission does.
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(userPageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(userPageReceiver, filter, getContext().getPackageName() + Constant.RECEIVER_PERMISSION_SUFFIX, null);
            }
        }
    }

    private void unRegisterBindPhoneReceiver() {
        if (userPageReceiver != null) {
            getContext().unregisterReceiver(userPageReceiver);
            // Cleared so the next onStart registers a fresh receiver.
            userPageReceiver = null;
        }
    }


    /**
     * Inner class, so it writes straight to this dialog's row views and can call its dismiss.
     */
    public class UserPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*
             * 广播为空，或者intent有值，但是intent的广播不是
             * 当前广播的intent直接return
             */
            if (intent == null || (!intent.getAction().equals("com.sp.userpage"))) {
                return;
            }
            String type = intent.getStringExtra("type");
            // idcard marks verification as done, bd_phone shows the phone extra and locks the
            // binding row, and dismiss closes the page. Any other type does nothing.
            if ("idcard".equals(type)) {
                mTvIdCard.setText("已认证");
                if (mRelativeLayout_identity_verification.isEnabled()) {
                    mRelativeLayout_identity_verification.setEnabled(false);
                }
            } else if ("bd_phone".equals(type)) {
                // The phone shown here comes from the broadcast, not from preferences.
                String phone = intent.getStringExtra("phone");
                mTextView_phone.setText(phone);
                if (mRelativeLayout_safe_setting.isEnabled()) {
                    mRelativeLayout_safe_setting.setEnabled(false);
                }
            } else if ("dismiss".equals(type)) {
                dismiss();
            }
        }
    }
}
