/*
 * Shows the SDK login dialog and runs the sign-in routes it offers: name and password, phone plus
 * SMS code, a QR code scanned on another device and confirmed over a WebSocket, one-tap register,
 * and QQ/WeChat login through a helper app or a stored username. The overridden hooks loadLayout,
 * findViewById, setListener and processLogic set it up. processLogic builds mHandler, which later
 * receives every login outcome, and prefills the saved account. Server replies for name/password
 * logins go to loginResult, which checks phone binding, real-name status, daily play time and the
 * night limit before loginComplete stores the session and calls the MasterAPI login callback. A
 * broadcast receiver, live between onStart and onStop, turns com.sp.loginpage events into UI
 * updates, handler messages or a WebSocket connection.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.king.zxing.util.CodeUtils;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.AntiAddictionDao;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import okhttp3.Response;
import com.sp.sdk.http.WsStatusListener;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.logic.Tips;
import okio.ByteString;
import com.sp.sdk.plugin.AdSystem;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XMD5;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录框
 * 
 */
public class SPLogin extends BaseDialog {
    /**
     * Three-second auto-login countdown started by the show listener. The change-account link and
     * the back key cancel it so the pending login does not fire.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Request code used when starting the helper app's LoginActivity with startActivityForResult.
     * The result is delivered to the host Activity held in mContext, not to this dialog.
     */
    public static final int REQUEST_CODE_WX_QQ = 618;
    private EditText mEtUserName;// 用户姓名输入框
    private EditText mEtPassword;// 密码输入框
    private TextView mBtSendVerificationCode;
    private EditText mEtVerificationCode;// 验证码
    private EditText mEtLoginPhone;// 手机号码
    private TextView mBtnLogin;// 登录
    private TextView mBtnLoginPhone;// 手机登录
    private TextView mTvOhterLogin;
    private CheckBox mCbAutoLogin;
    private TextView mTvChangeAccount;
    private TextView mTvAutoLoginUsername;
    private RelativeLayout mRlayouQQLogin;
    private RelativeLayout mRlayouWXLogin;
    private TextView mTvToUserLogin;
    private TextView mTvToLoginPhone;
    private TextView mBtnQuickLogin;
    private TextView mTxtForgetPwd;
    private TextView mTxtRegister;// 注册
    private TextView mCodelogin;// 扫码登录
    private TextView mMobileLogin;// 电话号码登录
    private TextView mUserNameLogin;// 用户名密码登录
    private LinearLayout mLlTitle;
    private LinearLayout mLlAuto;
    private View mView;
    private View mv_line;
    private ImageView mIVCleanText;
    private RelativeLayout mRlayoutUserName;
    private RelativeLayout mRlAutoLogin;
    private LinearLayout mLlTencentLoginModule;
    private LinearLayout mLlManualLogin;
    private LinearLayout mPhoneLoginModule;
    private LinearLayout mCodeLoginModule;
    private LinearLayout mUsernameLoginModule;
    private ImageView mImgBackTencentLogin;
    private TextView mTxtRefreshCode;
    private ImageView mImgLoginMore;// 多账号图标
    private TextView mCnLogoName;// 头部中文游戏名
    private TextView mEnLogoName;// 头部英文游戏名
    /**
     * Password actually sent, kept apart from the text box because the box may only show the mask
     * "*******". The password watcher, initAccount, the account popup, the show listener (marker
     * "OtherLogin") and specialLogin write it; login() and loginComplete() read it.
     */
    private String password;// 账号密码
    /**
     * processLogic loads it from the account_auto_login preference (default true), and onShow may
     * also set it. The checkbox listener only writes the preference, so ticking the box does not
     * change this field while the dialog is open.
     */
    private boolean mIsAutoLogin = false; // 判断是否一键登录，用户是否勾选了
    // 自动登录
    private boolean isCanChangeLogin = false;
    private ImageView mBackMain;// 返回启动页
    private Activity mContext;
    private int mVerifyStatus = 0;
    /**
     * 验证超时/失败,显示登录窗口
     */
    private final int error = 404;
    /**
     * These values match the server statuses -1 and -5. loginResult passes those statuses straight
     * through as msg.what, so the handler's cases catch them.
     */
    private final int quick_login_error = -1;
    private final int password_error = -5;
    /**
     * 需要实名认证
     */
    private final int ID_VERIFY = 101;
    /**
     * 需要绑定手机号
     */
    private final int BING_CALLPHONE = 102;
    /**
     * 登录时段限制，未实名用户需要实名认证
     */
    private final int ID_LOGIN_VERIFY = 103;
    /**
     * 防沉迷
     */
    private final int ID_ANTI_VERIFY = 104;
    /**
     * 生成二维码
     */
    private final int CREATE_CODE = 105;
    /**
     * Created only in processLogic. Network callbacks and the receiver post here, so processLogic
     * must have run before any login request or broadcast sends a message.
     */
    private Handler mHandler;
    /**
     * Taken once from MasterAPI in the constructor and may be null, so every use is guarded.
     */
    private SPCallback<LoginResult> mCallback;
    private LoginPageReceiver loginPageReceiver;
    private LoginModel mLoginModel;
    private ImageView ivCode;
    /**
     * Limits QR-code requests from codeLogin. It becomes false on the first request and
     * codeLogin's timer sets it back to true 240 s later.
     */
    private boolean isFirst = true;

    /**
     * The LoginModel and login callback are captured here. mContext must be an Activity because it
     * is later used for startActivityForResult and runOnUiThread.
     */
    public SPLogin(Activity context) {
        super(context, 1f);
        mLoginModel = new LoginModel(context);
        mCallback = MasterAPI.getInstance().getLoginCallback();
        mContext = context;
    }

    @Override
    protected void loadLayout() {
        // Layouts and view IDs are resolved by name at runtime through XResourceUtil, so the host
        // app's resources must contain these exact names.
        setContentView(XResourceUtil.getLayoutId(mContext, "sp_dialog_login"));
    }

    @Override
    protected void findViewById() {
        mEtUserName = (EditText) findViewById(XResourceUtil.getId(mContext,
                "et_login_username"));
        mEtPassword = (EditText) findViewById(XResourceUtil.getId(mContext,
                "et_login_password"));
        mBtnLogin = (TextView) findViewById(XResourceUtil.getId(mContext,
                "btn_login_login"));
        mBtnQuickLogin = (TextView) findViewById(XResourceUtil.getId(mContext,
                "quick_register"));
        mTxtForgetPwd = (TextView) findViewById(XResourceUtil.getId(mContext,
                "txt_login_forget_password"));
        mTxtRegister = (TextView) findViewById(XResourceUtil.getId(mContext,
                "txt_register"));
        mImgLoginMore = (ImageView) findViewById(XResourceUtil.getId(mContext,
                "img_login_more"));
        mBackMain = (ImageView) findViewById(XResourceUtil.getId(mContext,
                "back_main"));// 返回启动页
        mMobileLogin = (TextView) findViewById(XResourceUtil.getId(mContext,
                "txt_login_phone"));
        mCodelogin = (TextView) findViewById(XResourceUtil.getId(mContext,
                "txt_login_code"));
        mUserNameLogin = (TextView) findViewById(XResourceUtil.getId(mContext,
                "txt_user_login"));
        mCnLogoName = ((TextView) findViewById(XResourceUtil.getId(mContext,
                "cn_logo_name")));
        mEnLogoName = ((TextView) findViewById(XResourceUtil.getId(mContext,
                "en_logo_name")));
        mRlayoutUserName = (RelativeLayout) findViewById(XResourceUtil
                .getId(mContext, "login_rlayout_username"));
        mRlAutoLogin = (RelativeLayout) findViewById(XResourceUtil.getId(
                mContext, "rl_auto_login"));
        mIVCleanText = (ImageView) findViewById(XResourceUtil.getId(mContext,
                "clean_text"));
        mPhoneLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(
                mContext, "phone_login_module"));
        mCodeLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(mContext, "ll_code_login_module"));
        mUsernameLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(
                mContext, "username_login_module"));
        mLlManualLogin = (LinearLayout) findViewById(XResourceUtil.getId(
                mContext, "ll_manual_login"));
        mBtSendVerificationCode = (TextView) findViewById(XResourceUtil.getId(
                mContext, "bt_send_verification_code"));
        mBtnLoginPhone = (TextView) findViewById(XResourceUtil.getId(mContext,
                "btn_login_phone"));
        mEtVerificationCode = (EditText) findViewById(XResourceUtil.getId(mContext,
                "et_verification_code"));
        mEtLoginPhone = (EditText) findViewById(XResourceUtil.getId(mContext,
                "et_login_phone"));
        mTvOhterLogin = (TextView) findViewById(XResourceUtil.getId(mContext,
                "tv_ohter_login"));
        mCbAutoLogin = (CheckBox) findViewById(XResourceUtil.getId(mContext,
                "cb_auto_login"));
        mTvChangeAccount = (TextView) findViewById(XResourceUtil.getId(mContext,
                "tv_change_account"));
        mTvAutoLoginUsername = (TextView) findViewById(XResourceUtil.getId(
                mContext, "tv_auto_login_username"));
        mRlayouQQLogin = (RelativeLayout) findViewById(XResourceUtil.getId(
                mContext, "rl_qq_login"));
        mRlayouWXLogin = (RelativeLayout) findViewById(XResourceUtil.getId(
                mContext, "rl_wx_login"));
        mTvToUserLogin = (TextView) findViewById(XResourceUtil.getId(mContext,
                "txt_touser_login"));
        mTvToLoginPhone = (TextView) findViewById(XResourceUtil.getId(mContext,
                "txt_tologin_phone"));
        mLlTencentLoginModule = (LinearLayout) findViewById(XResourceUtil.getId(
                mContext, "ll_tencent_login_module"));
        mLlTitle = (LinearLayout) findViewById(XResourceUtil.getId(mContext,
                "title_relativeLayout"));
        mLlAuto = (LinearLayout) findViewById(XResourceUtil.getId(mContext,
                "ll_auto"));
        mImgBackTencentLogin = (ImageView) findViewById(XResourceUtil.getId(
                mContext, "img_back_tencent_login"));
        ivCode = (ImageView) findViewById(XResourceUtil.getId(mContext, "ivCode"));
        mView = findViewById(XResourceUtil.getId(mContext, "login_view"));
        mv_line = findViewById(XResourceUtil.getId(mContext, "v_line"));
        mTxtRefreshCode = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_refresh_code"));
        // The tag starts as false, meaning the phone tab is not selected. mobileLogin sets it to
        // true and usernamelogin sets it back to false.
        mMobileLogin.setTag(false);
    }

    @Override
    protected void setListener() {

        // Every clickable view routes to this dialog's onClick, which dispatches on the resolved
        // resource ID.
        mBtnLogin.setOnClickListener(this);
        mBtnQuickLogin.setOnClickListener(this);
        mTxtRegister.setOnClickListener(this);
        mImgLoginMore.setOnClickListener(this);
        mBackMain.setOnClickListener(this);
        mTxtForgetPwd.setOnClickListener(this);
        mMobileLogin.setOnClickListener(this);
        mCodelogin.setOnClickListener(this);
        mUserNameLogin.setOnClickListener(this);
        mEtPassword.setOnClickListener(this);
        mIVCleanText.setOnClickListener(this);
        mBtSendVerificationCode.setOnClickListener(this);
        mBtnLoginPhone.setOnClickListener(this);
        mTvOhterLogin.setOnClickListener(this);
        mTvChangeAccount.setOnClickListener(this);
        mTvToUserLogin.setOnClickListener(this);
        mTvToLoginPhone.setOnClickListener(this);
        mImgBackTencentLogin.setOnClickListener(this);
        mRlayouQQLogin.setOnClickListener(this);
        mRlayouWXLogin.setOnClickListener(this);
        mTxtRefreshCode.setOnClickListener(this);

        mCbAutoLogin
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Only the preference changes here. mIsAutoLogin is read from it in
                        // processLogic.
                        XPreferenceUtil.savePreference(mContext, "account_auto_login", isChecked);
                    }
                });
        // 登录的用户名的
        mEtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String password = mEtPassword.getText().toString();
                if (s.length() > 0) {
                    mIVCleanText.setVisibility(View.VISIBLE);
                } else {
                    mIVCleanText.setVisibility(View.GONE);
                }
                // Any change to the name clears a non-empty password box. That runs the password
                // watcher, which sets the password field to "", so a password loaded for one
                // account is not kept once the name changes.
                if (!TextUtils.isEmpty(password)) {
                    mEtPassword.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // after is the number of characters being inserted, not the new length. Deleting
                // one letter from "ab" gives after 0 and hides the icon. onTextChanged then runs,
                // sees length 1 and shows it again, so onTextChanged decides the final state.
                if (after > 0) {
                    mIVCleanText.setVisibility(View.VISIBLE);
                } else {
                    mIVCleanText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 登录密码的密码
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the box into the password field on every edit, including setText calls
                // made in code. This is why callers that show the mask must assign password
                // afterwards.
                password = s.toString();
            }
        });
        /**
         * 对话框显示时判断是否自动登录
         */
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                String username = mEtUserName.getText().toString().trim();
                Account account = CommonUtil.getLoginAccount(username);
                long account_timeStamp = account != null ? account.getTimesTamp() : 0;
                String last_login_username = (String) XPreferenceUtil.getPreference(mContext, "LAST_LOGIN_USERNAME", "");
                long timestamp = (long) XPreferenceUtil.getPreference(mContext, "LAST_LOGIN_TIMESTAMP", 0l);
                // The candidate is the name in the box unless a third-party login
                // (LAST_LOGIN_USERNAME) is newer than that local account. Example: local timestamp
                // 100 and LAST_LOGIN_TIMESTAMP 200 switch to the stored name with the marker
                // password "OtherLogin". With no local account its timestamp counts as 0, so any
                // positive stored timestamp wins if a name is stored.
                if (!TextUtils.isEmpty(last_login_username) && timestamp > account_timeStamp) {
                    mIsAutoLogin = true;
                    password = "OtherLogin";
                    username = last_login_username;
                }
                // Auto-login runs only when the flag is on, both values are present and the
                // password is not the bare mask. Otherwise the manual login panel is shown.
                if (mIsAutoLogin
                        && !TextUtils.isEmpty(username)
                        && !TextUtils.isEmpty(password)
                        && !"*******".equals(password)) {
                    String usernameStr = username;
                    // Long names are masked for display as the first 7 characters, "****", then
                    // the last 4. A 20-character "abcdefghijklmnopqrst" shows as
                    // "abcdefg****qrst". Names under 16 characters show in full.
                    if (username.length() >= 16) {
                        usernameStr = username.substring(0, 7) + "****" + username.substring(username.length() - 4);
                    }
                    String text = "<font color='#DB5961'>" + usernameStr + "</font>" + "  "
                            + mContext.getString(XResourceUtil.getStringId(
                            mContext, "sp_login_loding"));
                    mTvAutoLoginUsername.setText(Html.fromHtml(text));
                    // The interval equals the total time, so onTick has nothing to do and onFinish
                    // fires once after 3 s. That leaves time for the change-account link to cancel
                    // it.
                    mCountDownTimer = new CountDownTimer(3000, 3000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            // The "OtherLogin" marker sends only the stored third-party username
                            // through LoginModel.login. Any other password goes through the normal
                            // login().
                            if (password.equals("OtherLogin")) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("method_name", "Native");
                                    jsonObject.put("username", last_login_username);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.e(Constant.TAG, "qqwx_quick_login");
                                mLoginModel.login(jsonObject, new ParamsGenerate(mContext));
                            } else {
                                login();
                            }
                        }
                    };
                    mCountDownTimer.start();
                    // Swaps the manual form for the auto-login banner while the countdown runs.
                    mRlAutoLogin.setVisibility(View.VISIBLE);
                    mLlManualLogin.setVisibility(View.GONE);
                } else {
                    mRlAutoLogin.setVisibility(View.GONE);
                    mLlManualLogin.setVisibility(View.VISIBLE);
                }
            }
        });
        // 手动输入密码后点击“确定”后登录
        mEtPassword
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // && binds tighter than ||, so the condition reads as SEND or DONE or
                        // (event non-null and Enter and ACTION_DOWN). The null check guards
                        // getKeyCode for IME actions that carry no KeyEvent.
                        if (actionId == EditorInfo.IME_ACTION_SEND
                                || actionId == EditorInfo.IME_ACTION_DONE
                                || (event != null) && (KeyEvent.KEYCODE_ENTER == event
                                .getKeyCode())
                                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                            String account = mEtUserName.getText().toString()
                                    .trim();
                            // An empty name, an empty password or the bare mask shows a toast
                            // instead of sending a request.
                            if (TextUtils.isEmpty(account)
                                    || TextUtils.isEmpty(password)
                                    || "*******".equals(password)) {
                                ToastUtils.clientToastShort(
                                        mContext,
                                        XResourceUtil
                                                .getStringId(
                                                        mContext,
                                                        "sp_you_have_account"));
                            } else {
                                login();
                            }
                        }
                        // Every editor action is reported as handled, including ones that did not
                        // match, so the default IME handling does not run for this box.
                        return true;
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // IDs are resolved by name on each click and compared in order, and the first match wins.
        if (v.getId() == XResourceUtil.getId(mContext, "btn_login_login")) {
            login();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_register")) {
            accessRegister();
        } else if (v.getId() == XResourceUtil.getId(mContext, "img_login_more")) {
            multiAccountShow();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_login_forget_password")) {
            // Native status 0 opens the password-recovery page in SPWebviewActivity. Any other
            // value shows the can't-log-in popup anchored to the link.
            if (MasterAPI.getInstance().getNativeStatus() == 0) {
                XCommUtil.startWebViewActivity(mContext, "", Constant.GET_PASSWORD_PAGE, "spsdk", false, SPWebviewActivity.class);
            } else {
                new CanNotLoginPopupWindow(mContext, -2).showUpOnCenter(mTxtForgetPwd);
            }
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_login_phone")) { //手机登录
            mobileLogin();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_login_code")) { //扫码登录
            codeLogin();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_refresh_code")) { //刷新二维码
            createQRCode();
        } else if (v.getId() == XResourceUtil.getId(mContext, "txt_user_login")) { //用户名登录
            usernamelogin();
        } else if (v.getId() == XResourceUtil.getId(mContext, "quick_register")) {
            // Quick register is allowed only when no previous login account is stored. Otherwise a
            // toast appears and the existing account is reloaded into the fields.
            Account account = CommonUtil.getLastLoginAccount();
            if (account == null) {
                quickRegister();
            } else {
                ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "sp_you_have_account"));
                initAccount();
            }
        } else if (v.getId() == XResourceUtil.getId(this.mContext, "clean_text")) {
            mEtUserName.setText("");
        } else if (v.getId() == XResourceUtil.getId(this.mContext, "back_main")) {
            onBackPressed();
        } else if (v.getId() == XResourceUtil.getId(this.mContext, "btn_login_phone")) {
            doPhoneLogin();
        } else if (v.getId() == XResourceUtil.getId(this.mContext, "bt_send_verification_code")) {
            // Requesting a code needs only a non-empty phone number. The send button's 60 s
            // lockout starts later, when a verification_code broadcast arrives.
            String phone = mEtLoginPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "edt_phone"));
                return;
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("method_name", "Native");
                    jsonObject.put("phone", phone);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Moves focus to the code box so the user can type the SMS code next.
                mLoginModel.getCode(jsonObject, new ParamsGenerate(mContext));
                mEtVerificationCode.requestFocus();
            }
        } else if (v.getId() == XResourceUtil.getId(this.mContext, "tv_ohter_login")) {
            // changeLogin writes status 0 into the login_sys file and reports failure code 8
            // before the dialog closes.
            changeLogin();
            dismiss();
        } else if (v.getId() == XResourceUtil.getId(this.mContext, "tv_change_account")) {
            // With OAuth off and no stored QQ or WeChat name, the Tencent panel is replaced by the
            // title bar and the name/password tab. In every case the auto-login banner is hidden
            // and its timer cancelled, so the pending auto-login does not fire.
            int oauth_login_switch = MasterAPI.getInstance().getConfigInfo().getOauth_login_switch();
            Log.i(Constant.TAG, "oauth_login_switch : " + oauth_login_switch);
            String wxusername = (String) XPreferenceUtil.getPreference(mContext, "WX_LAST_LOGIN_USERNAME", "");
            String qqusername = (String) XPreferenceUtil.getPreference(mContext, "QQ_LAST_LOGIN_USERNAME", "");
            if (oauth_login_switch == 0 && TextUtils.isEmpty(wxusername) && TextUtils.isEmpty(qqusername)) {
                mLlTencentLoginModule.setVisibility(View.GONE);
                mLlTitle.setVisibility(View.VISIBLE);
                showQLogin();
                mLlAuto.setVisibility(View.VISIBLE);
                usernamelogin();
                mImgBackTencentLogin.setVisibility(View.GONE);
                mView.setVisibility(View.GONE);
            }
            mRlAutoLogin.setVisibility(View.GONE);
            mLlManualLogin.setVisibility(View.VISIBLE);
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
            }
        } else if (v.getId() == XResourceUtil.getId(this.mContext, "txt_touser_login")) {
            mLlTencentLoginModule.setVisibility(View.GONE);
            mLlTitle.setVisibility(View.VISIBLE);
            // When QR login is off only the divider is hidden here. The QR tab itself keeps its
            // current visibility, unlike in showQLogin.
            if(MasterAPI.getInstance().qrcode_login == 0){
                mv_line.setVisibility(View.GONE);
            }
            mLlAuto.setVisibility(View.VISIBLE);
            usernamelogin();
        } else if (v.getId() == XResourceUtil.getId(this.mContext, "img_back_tencent_login")) {
            // The back arrow returns to the Tencent panel and hides the form modules and the
            // remember-me row.
            mLlTencentLoginModule.setVisibility(View.VISIBLE);
            mLlTitle.setVisibility(View.GONE);
            mUsernameLoginModule.setVisibility(View.GONE);
            mPhoneLoginModule.setVisibility(View.GONE);
            mLlAuto.setVisibility(View.GONE);
        } else if (v.getId() == XResourceUtil.getId(this.mContext, "txt_tologin_phone")) {
            // Leaves the Tencent panel and opens the phone-login tab directly.
            mLlTencentLoginModule.setVisibility(View.GONE);
            mLlTitle.setVisibility(View.VISIBLE);
            showQLogin();
            mLlAuto.setVisibility(View.VISIBLE);
            mobileLogin();
        } else if (v.getId() == XResourceUtil.getId(this.mContext, "rl_qq_login")) {
            // oauth_login_switch 1 hands QQ login to the helper app. LAST_LOGIN_USERNAME is
            // cleared first so the next show does not auto-login with it. The helper's
            // LoginActivity gets type 1 plus JSON holding the server URL, SDK version, game ID,
            // channel, package name and encryption key. Without the helper, the bundled
            // sphelper.apk is copied to the Download folder and its install is started.
            int oauth_login_switch = MasterAPI.getInstance().getConfigInfo().getOauth_login_switch();
            if (oauth_login_switch == 1) {
                XPreferenceUtil.savePreference(mContext, "LAST_LOGIN_USERNAME", "");
                if (CommonUtil.isInstallApk(mContext, "com.sp.helper")) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("base_url", Constant.BASE_URL);
                        jsonObject.put("sdk_version", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
                        jsonObject.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                        jsonObject.put("channel", MasterAPI.getInstance().getGameParams().getReferer());
                        jsonObject.put("app_pack", mContext.getPackageName());
                        jsonObject.put("encrypt_key", ParamsGenerate.getEncryptKey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The explicit component targets the helper's LoginActivity by package and
                    // class name, so the launch only works with that exact package installed.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName("com.sp.helper", "com.sp.helper.activity.LoginActivity");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(cn);
                    intent.putExtra("type", 1);
                    intent.putExtra("msg", jsonObject.toString());
                    mContext.startActivityForResult(intent, REQUEST_CODE_WX_QQ);
                } else {
                    Uri uri = CommonUtil.copyAssetsFile(mContext, "sphelper.apk", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
                    CommonUtil.installApk(mContext, uri);
                }
            } else {
                // With OAuth off, QQ login reuses the last QQ username stored on this device. If
                // none is stored, a toast says login is not possible.
                String username = (String) XPreferenceUtil.getPreference(mContext, "QQ_LAST_LOGIN_USERNAME", "");
                if (!TextUtils.isEmpty(username)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("method_name", "Native");
                        jsonObject.put("username", username);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(Constant.TAG, "qq_quick_login");
                    mLoginModel.login(jsonObject, new ParamsGenerate(mContext));
                } else {
                    ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "sp_unable_login"));
                }
            }
        } else if (v.getId() == XResourceUtil.getId(this.mContext, "rl_wx_login")) {
            // Same flow as the QQ branch, except the helper receives type 2 and the fallback reads
            // WX_LAST_LOGIN_USERNAME.
            int oauth_login_switch = MasterAPI.getInstance().getConfigInfo().getOauth_login_switch();
            if (oauth_login_switch == 1) {
                XPreferenceUtil.savePreference(mContext, "LAST_LOGIN_USERNAME", "");
                if (CommonUtil.isInstallApk(mContext, "com.sp.helper")) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("base_url", Constant.BASE_URL);
                        jsonObject.put("sdk_version", MainSDK.getSdkBaseConfig().get("SDK_VERSION"));
                        jsonObject.put("game_id", MasterAPI.getInstance().getGameParams().getGameId());
                        jsonObject.put("channel", MasterAPI.getInstance().getGameParams().getReferer());
                        jsonObject.put("app_pack", mContext.getPackageName());
                        jsonObject.put("encrypt_key", ParamsGenerate.getEncryptKey());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    ComponentName cn = new ComponentName("com.sp.helper", "com.sp.helper.activity.LoginActivity");
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(cn);
                    intent.putExtra("type", 2);
                    intent.putExtra("msg", jsonObject.toString());
                    mContext.startActivityForResult(intent, REQUEST_CODE_WX_QQ);
                } else {
                    Uri uri = CommonUtil.copyAssetsFile(mContext, "sphelper.apk", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
                    CommonUtil.installApk(mContext, uri);
                }
            } else {
                String username = (String) XPreferenceUtil.getPreference(mContext, "WX_LAST_LOGIN_USERNAME", "");
                if (!TextUtils.isEmpty(username)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("method_name", "Native");
                        jsonObject.put("username", username);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e(Constant.TAG, "wx_quick_login");
                    mLoginModel.login(jsonObject, new ParamsGenerate(mContext));
                }else {
                    ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "sp_unable_login"));
                }
            }
        }
    }

    /**
     * 手机号登录
     */
    private void doPhoneLogin() {
        String phone = mEtLoginPhone.getText().toString().trim();
        String code = mEtVerificationCode.getText().toString().trim();
        // Both fields are required, and each missing one gets its own toast before any request is
        // made.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "edt_phone"));
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "edt_validate"));
            return;
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("method_name", "Native");
                // The phone number is sent as the username and the SMS code as captcha. This
                // dialog is passed to phoneLogin as its third argument.
                jsonObject.put("username", phone);
                jsonObject.put("captcha", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mLoginModel.phoneLogin(jsonObject, new ParamsGenerate(mContext), this);
        }
    }

    /**
     * 切换登录按钮
     */
    private void changeLogin() {
        // The file path is per game: BASE_FILE_PATH + "/sp_<gameId>_login_sys.json". An existing
        // file is read, deleted and rewritten with status set to 0, keeping its other keys. A
        // missing file is created with status 0 and the game ID. A JSON error skips the rewrite,
        // but the failure callback below still runs.
        String gameId = MasterAPI.getInstance().getGameParams().getGameId();
        String login_sys_file_path = FileManagerUtils.BASE_FILE_PATH + "/sp_" + gameId + "_login_sys.json";
        try {
            JSONObject mJsonObject = null;
            if (FileManagerUtils.exists(login_sys_file_path)) {
                String mJson = FileManagerUtils.readFile(login_sys_file_path);
                FileManagerUtils.deleteFile(login_sys_file_path);
                mJsonObject = new JSONObject(mJson);
                mJsonObject.put("status", 0);
            } else {
                mJsonObject = new JSONObject();
                mJsonObject.put("status", 0);
                mJsonObject.put("game_id", gameId);
            }
            FileManagerUtils.writeFile(login_sys_file_path, mJsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports failure code 8 to the host callback. The calling click branch then dismisses the
        // dialog.
        if (mCallback != null) {
            mCallback.onFailure(8);
        }
    }

    /**
     * 切换到手机号登录
     */
    private void mobileLogin() {
        // Tab switch: shows one of the three login modules, highlights its label in #5efffa and
        // resets the other two labels to white. The tag on mMobileLogin records whether the phone
        // tab is active.
        mUsernameLoginModule.setVisibility(View.GONE);
        mPhoneLoginModule.setVisibility(View.VISIBLE);
        mCodeLoginModule.setVisibility(View.GONE);
        mLlAuto.setVisibility(View.VISIBLE);
        mMobileLogin.setTag(true);
        mMobileLogin.setTextColor(Color.parseColor("#5efffa"));
        mUserNameLogin.setTextColor(Color.parseColor("#ffffff"));
        mCodelogin.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * The QR tab hides the remember-me row. A new QR code is requested only while isFirst is true.
     * The flag stays false for 240000 ms (240 s), so returning to this tab within that time keeps
     * the current code. Only the timer's onFinish does work.
     */
    private void codeLogin(){
        mUsernameLoginModule.setVisibility(View.GONE);
        mPhoneLoginModule.setVisibility(View.GONE);
        mCodeLoginModule.setVisibility(View.VISIBLE);
        mLlAuto.setVisibility(View.GONE);
        mCodelogin.setTag(true);
        mCodelogin.setTextColor(Color.parseColor("#5efffa"));
        mMobileLogin.setTextColor(Color.parseColor("#ffffff"));
        mUserNameLogin.setTextColor(Color.parseColor("#ffffff"));
        if(isFirst){
            isFirst = false;
            createQRCode();
            new CountDownTimer(240000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }
                @Override
                public void onFinish() {
                    isFirst = true;
                }
            }.start();
        }
    }
    /**
     * Name/password tab: shows its module with the remember-me row and clears the phone-tab tag.
     */
    private void usernamelogin() {
        mUsernameLoginModule.setVisibility(View.VISIBLE);
        mPhoneLoginModule.setVisibility(View.GONE);
        mCodeLoginModule.setVisibility(View.GONE);
        mLlAuto.setVisibility(View.VISIBLE);
        mMobileLogin.setTag(false);
        mMobileLogin.setTextColor(Color.parseColor("#ffffff"));
        mCodelogin.setTextColor(Color.parseColor("#ffffff"));
        mUserNameLogin.setTextColor(Color.parseColor("#5efffa"));
    }

    /**
     * The popup is as wide as the username row. Picking an account with status 0 clears both
     * boxes. Otherwise the name is filled, the cursor moves to its end, and the password box shows
     * the mask or nothing. password is assigned last because each setText above runs the watchers,
     * which would otherwise leave it as "" or "*******".
     */
    private void multiAccountShow() {
        mImgLoginMore.setImageResource(XResourceUtil.getDrawableId(mContext, "sp_more_less"));
        MultiAccountPopupWindow popupWindow = new MultiAccountPopupWindow(mContext, mRlayoutUserName.getWidth());
        popupWindow
                .setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {

                    @Override
                    public void onItemClick(Account account) {
                        if (account != null) {
                            if (account.getStatus() == 0) {// 清除所有用户信息
                                mEtUserName.setText("");
                                mEtPassword.setText("");
                            } else {
                                mEtUserName.setText(account.getUserName());
                                if (!TextUtils.isEmpty(account.getUserName())) {
                                    mEtUserName.setSelection(account.getUserName().length());
                                }
                                if (TextUtils.isEmpty(account.getPassword())) {
                                    mEtPassword.setText("");
                                } else {
                                    mEtPassword.setText("*******");
                                }
                                password = account.getPassword();
                            }
                        }
                    }
                });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The arrow shows sp_more_less while the popup is open and returns to sp_up_unfold
                // when it closes.
                mImgLoginMore.setImageResource(XResourceUtil.getDrawableId(mContext,
                        "sp_up_unfold"));
            }
        });
        popupWindow.showAsDropDown(mRlayoutUserName);
    }

    /**
     * 跳注册的页面
     */
    private void accessRegister() {
        // hide() rather than dismiss() keeps this dialog, its state and its receiver alive while
        // SPRegister is shown. The receiver's "register" branch later reloads the account here.
        hide();
        SPRegister spRegister = new SPRegister(mContext);
        spRegister.show();
    }

    /**
     * 快速注册
     */
    private void quickRegister() {
        JSONObject jsonObject = new JSONObject();
        try {
            // One-tap register carries only the method name. Username and password are generated
            // in the overload below.
            jsonObject.put("method_name", "Native");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        quickRegister(jsonObject, new ParamsGenerate(mContext));
    }

    /**
     * 点击快速注册后回调,
     *
     * @param extras 需处理的信息.
     * @param params 注册接口需要的参数.
     */
    public void quickRegister(JSONObject extras, ParamsGenerate params) {
        String username;
        // Random six-digit password: nextInt(900000) returns 0..899999, and adding 100000 gives
        // 100000..999999.
        String password = (new SecureRandom().nextInt(900000) + 100000) + "";
        String deviceid = XDeviceManager.getInstance().getImei(mContext);
        // The username comes from the device ID. If the ID is empty or equals the zero-filled
        // string checked here, a random integer 0..999999999 is used (Math.random() times 1e9,
        // truncated). IDs shorter than 50 characters are used as they are; longer ones are
        // replaced by the MD5 of the ID plus Constant.TAG.
        if (TextUtils.isEmpty(deviceid) || deviceid.equals("00000000-0000-0000-0000-000000000000")) {
            username = (int) (Math.random() * 1000000000) + "";
        } else {
            if (deviceid.length() < 50) {
                username = deviceid;
            } else {
                username = XMD5.getMD5(deviceid + Constant.TAG);
            }
        }
        params.put("username", username);
        params.put("password", password);
        // Name and password are packed into one string by getHttpParams and sent as the single
        // form field "data". The URL prefix is derived from BASE_URL.
        String url = params.getHttpParams(Constant.REGISTER, 1);
        OkHttpParams okparams = new OkHttpParams();
        okparams.put("data", url);
        String urlPath = params.getPrefixURL(Constant.BASE_URL);
        // 注册dialog
        OkHttp.getInstance(mContext).post(urlPath, okparams, true,
                new OKHttpCallback<Object>(mContext.getString(XResourceUtil.getStringId(mContext, "register"))) {
                    @Override
                    public void onSuccess(String response, Object bean) {
                        boolean againRegister = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.optInt("status");
                            // Status 0: the new account is saved locally and againRegister is set,
                            // which also stops login() from sending first_login. Statuses 1 and
                            // -101 fall through to specialLogin with the same username and a
                            // device-derived password. Any other status shows the server's msg.
                            if (status == 0) {
                                registerComplete(true, username, password);
                                XPreferenceUtil.savePreference(mContext, "againRegister", true);// 记录注册的信息
                                againRegister = true;
                            } else if (status == 1) {
                                specialLogin(username, "");
                            } else if (status == -101) {
                                specialLogin(username, "");
                            } else {
                                ToastUtils.toastLong(mContext, jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The register event is uploaded after every reply that reaches onSuccess,
                        // even one whose JSON failed to parse. againRegister is true only for
                        // status 0.
                        mLoginModel.teaRegistUpload("quickRegister", username, againRegister);
                    }

                    @Override
                    public void onFailure(Exception data) {
                        // Network failures are only logged, with no toast and no callback.
                        data.printStackTrace();
                    }
                });

    }

    /**
     * 注册完后,本地保存信息
     */
    private void registerComplete(boolean offline, String username,
                                  String password) {
        // Saves the account under "csregister", reads it back, marks type "1" and saves it again
        // as "cslogin". From Android 10 (Q) the toast is Tips.TIPS_REGISTER_BIND; earlier versions
        // name the sign-in button. initAccount then refills the fields from the stored accounts.
        CommonUtil.saveLoginAccount(mContext, username, password, "csregister");
        Account account = CommonUtil.getLoginAccount(username);
        if (account != null) {
            account.setType("1");
            CommonUtil.saveLoginAccount(account, "cslogin");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ToastUtils.clientToastLong(mContext, Tips.TIPS_REGISTER_BIND);
        } else {
            ToastUtils.clientToastLong(mContext, "注册成功,请点击'" + mContext.getString(XResourceUtil.getStringId(mContext, "sign")) + "' 按钮进入游戏");
        }
        initAccount();
    }

    /**
     * 用户名和密码无操作进行登录
     *
     * @param pwd 为空时使用设备号生成的密码
     */
    public void specialLogin(String username, String pwd) {
        // An empty pwd sets the password field to the AES encryption of the device ID under
        // ParamsGenerate.ENCRYPT_KEY. A non-empty pwd leaves the field unchanged, and the field,
        // not pwd, is what gets sent.
        if (TextUtils.isEmpty(pwd)) {
            password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mContext));
        }
        ParamsGenerate generate = new ParamsGenerate(mContext);
        generate.put("username", username);
        generate.put("password", password);
        String httpParams = generate.getHttpParams(Constant.LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", httpParams);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        // No progress text is passed to the callback, unlike login(). A failure is only logged and
        // does not reach the handler.
        OkHttp.getInstance(mContext).post(url, params, true,
                new OKHttpCallback<LoginUserInfo>() {
                    @Override
                    public void onSuccess(String response, LoginUserInfo bean) {
                        loginResult(username, password, bean);
                    }

                    @Override
                    public void onFailure(Exception data) {
                        data.printStackTrace();

                    }
                });
    }

    /**
     * 用户名密码登录， 需要post两个参数， 用户名和密码
     */
    private void login() {
        // 是否注册过的标记
        boolean againRegister = XPreferenceUtil.getPreference(mContext, "againRegister", false);
        // 已上报首次登录的次数
        int recordId = (int) XPreferenceUtil.getPreference(mContext, "recordId", 0);
        final String username = mEtUserName.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "sp_txt_edt_account"));
            return;
        }
        // This checks the password field, which may hold a stored password while the box shows the
        // mask.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.clientToastShort(mContext, XResourceUtil.getStringId(mContext, "sp_txt_edt_password"));
            return;
        }
        final ParamsGenerate generate = new ParamsGenerate(mContext);
        // first_login is sent only while againRegister is false and fewer than three attempts have
        // been counted. recordId 0, 1 and 2 each send it and store 1, 2 and 3; from 3 on it stops.
        // A successful login sets againRegister and ends it sooner.
        if (!againRegister && recordId < 3) {
            generate.put("first_login", true);
            XPreferenceUtil.savePreference(mContext, "recordId", ++recordId);
        }
        generate.put("username", username);
        generate.put("password", password);
        String httpParams = generate.getHttpParams(Constant.LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", httpParams);
        String url = generate.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mContext).post(url, params, true,
                new OKHttpCallback<LoginUserInfo>(mContext.getString(XResourceUtil.getStringId(mContext, "sp_login_loding"))) {
                    @Override
                    public void onSuccess(String response, LoginUserInfo bean) {
                        loginResult(username, password, bean);
                    }

                    @Override
                    public void onFailure(Exception data) {
                        // Transport failures go to the handler's error case with the exception
                        // message. eventUpload("") does nothing because the ID is empty.
                        data.printStackTrace();
                        Message msg = new Message();
                        msg.what = error;
                        msg.obj = data.getMessage();
                        mHandler.sendMessage(msg);
                        eventUpload("");
                    }
                });

    }

    /**
     * 处理用户名密码登录的结果
     */
    private void loginResult(String username, String password, LoginUserInfo bean) {
        // Checks run in order, and the first one that applies posts one handler message and
        // returns: phone binding, required ID, today's play time, then the night login limit.
        // loginComplete runs only when none of them applies.
        Message msg = new Message();
        if (bean.getStatus() == 0) {
            XPreferenceUtil.savePreference(mContext, "againRegister", true);
            Log.i(Constant.TAG, bean.getMsg());
            mRlAutoLogin.setVisibility(View.GONE);
            String phone = bean.getUser().getPhone();
            String id_card = bean.getUser().getId_card();
            // Phone and ID card are saved even if a later check stops the login, and iscodelogin
            // is set false for this route.
            XPreferenceUtil.savePreference(mContext, "phone", phone);
            XPreferenceUtil.savePreference(mContext, "id_card", id_card);
            XPreferenceUtil.savePreference(mContext, "iscodelogin", false);
            String ws_host = bean.getUser().getWs_host();
            String ws_port = bean.getUser().getWs_port();
            if (!TextUtils.isEmpty(ws_host)) {
                if (ws_host.startsWith("ws://")) {
                    Constant.WEBSOCKET_URL = ws_host + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                } else {
                    Constant.WEBSOCKET_URL = "ws://" + ws_host + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                }
            }
            LoginResult result = new LoginResult();
            result.setStatus(bean.getStatus());
            result.setUsername(bean.getUser().getUsername());
            result.setSession_id(bean.getSession_id());
            result.setToken(bean.getUser().getToken());
            result.setMsg(bean.getMsg());
            result.setTimestamp(bean.getTimestamp());
            result.setIs_real_auth(TextUtils.isEmpty(id_card) ? false : true);
            result.setIs_code_login(false);
            // Stored globally so the play-time check below can tell verified users apart.
            MasterAPI.getInstance().is_real_auth = TextUtils.isEmpty(id_card) ? false : true;
            // 需要绑定手机号
            if ("1".equals(MasterAPI.getInstance().getConfigInfo().getBind_cellphone()) && TextUtils.isEmpty(phone)) {
                msg.what = BING_CALLPHONE;
                msg.obj = result;
                mHandler.sendMessage(msg);
                return;
            } else if (MasterAPI.getInstance().mIsIdcardVerify == 1 && TextUtils.isEmpty(id_card)) {
                msg.what = ID_VERIFY;
                msg.obj = result;
                mHandler.sendMessage(msg);
                return;
            } else {
                boolean isAntiOnLine = true;
                AntiAddiction addiction;
                // A failed read is treated as a missing table. The AntiAddiction table is created
                // and the read retried once; a second failure is not caught.
                try {
                    addiction = CommonUtil.getAntiAddiction(username);
                } catch (Exception e) {
                    AntiAddictionDao.createTable(CommonUtil.getDaoSession().getDatabase(), true);
                    addiction = CommonUtil.getAntiAddiction(username);
                }
                String current = MasterAPI.getInstance().getCurrentDate();
                int isHoliday = MasterAPI.getInstance().getIsHoliday();
                // Today's date comes from MasterAPI when set, otherwise from the device clock as
                // yyyy-MM-dd.
                if (TextUtils.isEmpty(current)) {
                    current = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                }
                if (addiction != null) {
                    // A record from another day is reset in memory (time 0, tip off) and skips the
                    // limit check. A same-day record compares online_time with 10800 when
                    // isHoliday is 1 and 5400 otherwise. For example, 6000 hits the limit on a
                    // normal day but not on a holiday. The limit applies only when
                    // adult_verify_skip is 1.
                    if (!TextUtils.isEmpty(addiction.getOnline_date()) && current.equals(addiction.getOnline_date())) {
                        isAntiOnLine = true;
                    } else {
                        addiction.setOnline_date(current);
                        addiction.setOnline_time(0l);
                        addiction.setIs_tip(false);
                        isAntiOnLine = false;
                    }
                    long onLineTime = addiction.getOnline_time();
                    if (isAntiOnLine) {
                        if (onLineTime >= (isHoliday == 1 ? 10800 : 5400) && MasterAPI.getInstance().getConfigInfo().getAdult_verify_skip() == 1) {
                            // At the limit, real-name users get the plain error text. Unverified
                            // users get ID_ANTI_VERIFY, which offers verification first.
                            if (MasterAPI.getInstance().is_real_auth) {
                                msg.what = error;
                                msg.obj = "今日游戏时长已耗尽，明天将会恢复，请好好休息。剩余时间：0分钟";
                            } else {
                                msg.what = ID_ANTI_VERIFY;
                                msg.obj = result;
                            }
                            mHandler.sendMessage(msg);
                            CommonUtil.saveAntiAddiction(addiction);
                            return;
                        }
                    }
                } else {
                    // The first login for this name on this device starts a record with today's
                    // date and zero time.
                    addiction = new AntiAddiction();
                    addiction.setUsername(username);
                    addiction.setOnline_date(current);
                    addiction.setOnline_time(0l);
                    CommonUtil.saveAntiAddiction(addiction);
                }
            }
            // 登录时段限制
            if (MasterAPI.getInstance().getConfigInfo().getLogin_time_limit() == 1 && MasterAPI.getInstance().getConfigInfo().getAdult_verify_skip() != -1 && TextUtils.isEmpty(id_card)) {
                msg.what = ID_LOGIN_VERIFY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            } else {
                loginComplete(result, false);
            }
        } else if (bean.getStatus() == -1 || bean.getStatus() == -5) { // 密码错误或者快速登录错误
            // Statuses -1 and -5 wipe the stored password for this name so it is not offered
            // again. With no stored account, the name is saved through saveLoginAccount together
            // with the password that was sent.
            Account account = CommonUtil.getLoginAccount(username);
            if (account != null) {
                account.setPassword("");
                CommonUtil.saveLoginAccount(account);
            } else {
                // 账号管理
                Account account2 = new Account();
                account2.setUserName(username);
                account2.setPassword("");
                account2.setStatus(1);
                CommonUtil.saveLoginAccount(getContext(), username, password, "");
            }
            // msg.what is the server status itself, which matches the handler's quick_login_error
            // and password_error cases.
            msg.what = bean.getStatus();
            msg.obj = bean.getMsg();
            mHandler.sendMessage(msg);
        } else {
            // Every other status shows the server message through the error case.
            msg.what = error;
            msg.obj = bean.getMsg();
            mHandler.sendMessage(msg);
        }
    }

    private void loginComplete(LoginResult result, boolean isQrCodeLogin) {
        Context context = mContext;
        // With a callback set, the session ID, token, timestamp and the whole result as Gson JSON
        // are saved to preferences, then onSuccess(1, result) is called. Without a callback,
        // nothing is stored here.
        if (mCallback != null) {
            String session_id = result.getSession_id();
            String token = result.getToken();
            long timestamp = result.getTimestamp();
            result.setSession_id(session_id);
            result.setUsername(result.getUsername());
            result.setIs_code_login(isQrCodeLogin);
            MasterAPI.getInstance().setUsername(result.getUsername());
            XPreferenceUtil.savePreference(context, "sessionId", session_id);
            XPreferenceUtil.savePreference(context, "token", token);
            XPreferenceUtil.savePreference(context, "timestamp", timestamp + "");
            XPreferenceUtil.savePreference(context, "loginInfo", new Gson().toJson(result));
            mCallback.onSuccess(1, result);
        }
        // Name/password logins save the account with the password field under "cslogin". QR logins
        // skip this because no password was typed.
        if (!isQrCodeLogin) {
            CommonUtil.saveLoginAccount(context, result.getUsername(), password, "cslogin");
        }
        // Dismissing runs onStop, which unregisters the receiver.
        this.dismiss();
        eventUpload(result.getUsername());
    }

    private void eventUpload(String uniqueID) {
        // Only the jrtt ad channel receives the user ID, and only when it is non-empty.
        if (AdSystem.channel == AdSystem.jrtt && !TextUtils.isEmpty(uniqueID)) {
            AdSystem.getInstance().setUserUniqueID(uniqueID);
        }
    }

    @Override
    protected void processLogic() {
        int oauth_login_switch = MasterAPI.getInstance().getConfigInfo().getOauth_login_switch();
        String wxusername = (String) XPreferenceUtil.getPreference(mContext, "WX_LAST_LOGIN_USERNAME", "");
        String qqusername = (String) XPreferenceUtil.getPreference(mContext, "QQ_LAST_LOGIN_USERNAME", "");
        Log.e(Constant.TAG, "oauth_login_switch : " + oauth_login_switch + "##" + wxusername + "##" + qqusername);
        // The Tencent panel stays as the start page unless OAuth is off and no QQ or WeChat name
        // is stored. In that case the name/password tab opens with the back arrow and separator
        // hidden.
        if (oauth_login_switch == 0 && TextUtils.isEmpty(wxusername) && TextUtils.isEmpty(qqusername)) {
            mLlTencentLoginModule.setVisibility(View.GONE);
            mLlTitle.setVisibility(View.VISIBLE);
            showQLogin();
            mLlAuto.setVisibility(View.VISIBLE);
            usernamelogin();
            mImgBackTencentLogin.setVisibility(View.GONE);
            mView.setVisibility(View.GONE);
        }
        String easyName = (String) MainSDK.getSdkBaseConfig().get("SDK_QUICK_LOGIN");
        // SDK_QUICK_LOGIN names an alternative login shown as "<name>登陆". "NONE" hides that link,
        // and then account switching is allowed only when the obtained status is 1 and SDK_CHANNEL
        // is "1".
        if ("NONE".equals(easyName)) {
            mTvOhterLogin.setVisibility(View.GONE);
            if (MasterAPI.getInstance().getObtainedStatus() == 1
                    && "1".equals(MainSDK.getGameConfig().get("SDK_CHANNEL"))) {
                isCanChangeLogin = true;
            } else {
                isCanChangeLogin = false;
            }
        } else {
            mTvOhterLogin.setVisibility(View.VISIBLE);
            mTvOhterLogin.setText(easyName + "登陆");
            isCanChangeLogin = true;
        }
        // Must come after the isCanChangeLogin decision, which chooses the account source.
        initAccount();
        mIsAutoLogin = (boolean) XPreferenceUtil.getPreference(mContext,
                "account_auto_login", true);
        mCbAutoLogin.setChecked(mIsAutoLogin);
        mCnLogoName.setText("");
        mEnLogoName.setText("");
        // Created without a Looper argument, so it is bound to the thread running processLogic.
        // Network callbacks and the receiver post here. Almost every case first resets the dialog
        // to the manual name/password panel, then does its own step.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LoginResult obj;
                super.handleMessage(msg);
                switch (msg.what) {
                    case password_error:
                        mEtPassword.setText("");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        ToastUtils.toastShort(mContext, (String) msg.obj);
                        break;
                    case quick_login_error:
                        mEtPassword.setText("");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        String message = (String) msg.obj;
                        // A server message containing either listed phrase is shown as it is. Any
                        // other -1 message is replaced by the expired-account prompt.
                        if (message.contains("用户名有误") || message.contains("密码错误")) {
                            ToastUtils.toastShort(mContext, message);
                        } else {
                            ToastUtils.toastShort(mContext, "账号信息已过期,请重新输入密码进行登陆");
                        }
                        break;
                    case error:
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        ToastUtils.toastShort(mContext, (String) msg.obj);
                        break;
                    case BING_CALLPHONE:
                        ToastUtils.toastShort(mContext, "为了您的账号安全,需要绑定手机才能进入游戏!");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        obj = (LoginResult) msg.obj;
                        // Opens BindMobileDialog. This case does not complete the login.
                        new BindMobileDialog(mContext).show();
                        break;
                    case ID_VERIFY:
                        ToastUtils.toastShort(mContext, "必须实名认证，才能正常登录游戏");
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        obj = (LoginResult) msg.obj;
                        // Opens AccSecurityDialog. As with phone binding, the login is not
                        // completed from this case.
                        new AccSecurityDialog(mContext).show();
                        break;
                    case ID_ANTI_VERIFY:
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        obj = (LoginResult) msg.obj;
                        // Play-time limit: verification is offered with the anti-addiction flag
                        // set, so after verifying only users aged 18 or over finish logging in.
                        verifyRealAuth(mContext, obj, true, "今日游戏时长已耗尽，明天将会恢复，请好好休息。剩余时间：0分钟，未认证用户请先实名认证");

                        break;
                    case ID_LOGIN_VERIFY:
                        mRlAutoLogin.setVisibility(View.GONE);
                        mLlManualLogin.setVisibility(View.VISIBLE);
                        mLlTencentLoginModule.setVisibility(View.GONE);
                        mLlTitle.setVisibility(View.VISIBLE);
                        showQLogin();
                        mLlAuto.setVisibility(View.VISIBLE);
                        usernamelogin();
                        obj = (LoginResult) msg.obj;
                        // Night limit: any successful verification completes the login, whatever
                        // the age.
                        verifyRealAuth(mContext, obj, false, "根据国家相关规定,每日22:00至次日8:00未实名的用户不可登录游戏");
                        break;
                    case 1:
                        // what 1 comes from the receiver's fallback branch. The Bundle's password
                        // goes into the box only if its userName equals the name currently typed.
                        // Setting the box runs the watcher, which copies the value into password.
                        Bundle mBundle = (Bundle) msg.obj;
                        String extra = mBundle.getString("userName");
                        String password = mBundle.getString("password");
                        if (mEtUserName.getText().toString().trim().equals(extra)) {
                            mEtPassword.setText(password);
                        }
                        break;
                    case CREATE_CODE:
                        // The QR content is the code from the qrcode_login broadcast, drawn by
                        // CodeUtils at size 400. The refresh link is hidden while a fresh code is
                        // showing.
                        String qrCodeUid = (String) msg.obj;
                        Bitmap bitmap = CodeUtils.createQRCode(qrCodeUid, 400);
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTxtRefreshCode.setVisibility(View.GONE);
                                ivCode.setImageBitmap(bitmap);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void showQLogin() {
        // qrcode_login 0 hides the QR tab and its divider; any other value shows both.
        if(MasterAPI.getInstance().qrcode_login == 0){
            mv_line.setVisibility(View.GONE);
            mCodelogin.setVisibility(View.GONE);
        }else {
            mv_line.setVisibility(View.VISIBLE);
            mCodelogin.setVisibility(View.VISIBLE);
        }
    }

    private void initAccount() {
        Account account;
        // Prefills from the last effective or last login account; with neither, the fields are
        // left as they are. Order matters: setting the name clears the password box through the
        // watcher, and setting the mask sets password to "*******", so the stored password is
        // assigned last.
        if (isCanChangeLogin) {
            account = CommonUtil.getLastEffectiveAccount();
        } else {
            account = CommonUtil.getLastLoginAccount();
        }
        if (account != null) {
            String username = account.getUserName();
            mEtUserName.setText(username);
            if (!TextUtils.isEmpty(username)) {
                mEtUserName.setSelection(username.length());
            }
            if (TextUtils.isEmpty(account.getPassword())) {
                mEtPassword.setText("");
            } else {
                mEtPassword.setText("*******");
            }
            password = account.getPassword();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The receiver lives from onStart to onStop. onBackPressed also unregisters it, and the
        // null checks turn a repeated call into a no-op.
        registerBindPhoneReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegisterBindPhoneReceiver();
    }

    /**
     * 注册登录页面接收账号密码的广播。
     */
    private void registerBindPhoneReceiver() {
        // 接受广播。注册广播对象
        if (loginPageReceiver == null) {
            loginPageReceiver = new LoginPageReceiver();
            IntentFilter intentFilterLogin = new IntentFilter();
            intentFilterLogin.addAction("com.sp.loginpage");
            // From Android 13 (TIRAMISU) the receiver is registered as not exported. Earlier
            // versions require senders to hold the permission packageName +
            // RECEIVER_PERMISSION_SUFFIX.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(loginPageReceiver, intentFilterLogin, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(loginPageReceiver, intentFilterLogin, mContext.getPackageName() + Constant.RECEIVER_PERMISSION_SUFFIX, null);
            }
        }
    }

    /**
     * 解绑注册登录页面接收账号密码的广播。
     */
    private void unRegisterBindPhoneReceiver() {
        // 解除广播对象
        if (loginPageReceiver != null) {
            mContext.unregisterReceiver(loginPageReceiver);
            // Clearing the reference lets the next onStart register a new receiver.
            loginPageReceiver = null;
        }
    }

    public class LoginPageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra "Native" names the kind of event, and the branches below dispatch on it.
            if (intent == null || !intent.getAction().equals("com.sp.loginpage")) {
                return;
            }
            String extra = intent.getStringExtra("Native");
            if ("register".equals(extra)) {
                initAccount();
            } else if ("quick_register".equals(extra)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ToastUtils.clientToastLong(mContext, Tips.TIPS_REGISTER_BIND);
                } else {
                    ToastUtils.clientToastLong(mContext, "注册成功,请点击'" + mContext.getString(XResourceUtil.getStringId(mContext, "sign")) + "' 按钮进入游戏");
                }
                initAccount();
            } else if ("phone_login".equals(extra)) {
                // A completed phone login only needs the dialog closed.
                dismiss();
            } else if ("verification_code".equals(extra)) {
                // 显示倒计时和固定字符串
                mBtSendVerificationCode.setEnabled(false);
                new CountDownTimer(60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        mBtSendVerificationCode.setText((millisUntilFinished / 1000) + "s");
                    }

                    @Override
                    public void onFinish() {
                        mBtSendVerificationCode.setEnabled(true);
                        mBtSendVerificationCode.setText(mContext
                                .getString(XResourceUtil.getStringId(mContext, "btn_validatecode")));
                    }
                }.start();
            } else if ("error_tip".equals(extra)) {
                Message msg = new Message();
                // Shows the sender's message through the handler's error case, then reloads the
                // saved account.
                msg.what = error;
                msg.obj = intent.getStringExtra("msg");
                mHandler.sendMessage(msg);
                initAccount();
            } else if ("tea_agent_register".equals(extra)) {
                String regist_type = intent.getStringExtra("regist_type");
                boolean is_success = intent.getBooleanExtra("is_success", false);
                // Passes the register type and outcome to AdSystem, with an empty second argument.
                AdSystem.getInstance().upRegister(regist_type, "", is_success);
            } else if ("qrcode_login".equals(extra)) {
                String qrcode_login_code = intent.getStringExtra("qrlogin_code");
                String ws_port = intent.getStringExtra("ws_port");
                String WEBSOCKET_URL = "ws://" + intent.getStringExtra("ws_host") + ":" + ws_port + Constant.WEBSOCKET_LOGIN_URLDATA;
                Message msg = new Message();
                msg.what = CREATE_CODE;
                msg.obj = qrcode_login_code;
                mHandler.sendMessage(msg);
                new CountDownTimer(240000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }
                    @Override
                    public void onFinish() {
                        mTxtRefreshCode.setVisibility(View.VISIBLE);
                    }
                }.start();
                socketSconnect(WEBSOCKET_URL, qrcode_login_code);
            } else {
                // Any other event carrying extras is passed to handler case 1 as a Bundle. An
                // intent without extras is ignored.
                Bundle mBundle = intent.getExtras();
                if (mBundle != null) {
                    Message msg = new Message();
                    msg.obj = mBundle;
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Confirm opens MasterAPI certification. On result code 1, the login completes when
     * isAntiAddiction is false or the age is 18 or more, and the anti-addiction record for the
     * name in the box is deleted first. Other results leave the user on the login panel. The skip
     * button completes the login without verification.
     */
    private void verifyRealAuth(Context context, final LoginResult data, final boolean isAntiAddiction, String tip) {
        final MainDialog dialog = new MainDialog(context);
        dialog.setCancelIsGone(true);
        dialog.setTitleText("温馨提示");
        dialog.setTipText(tip);
        dialog.setConfimText("实名认证");
        dialog.setOtherText("稍后认证");
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MasterAPI.getInstance().showCertification(new CertificationCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (code == 1) {
                            int age = MasterAPI.getInstance().getAge();
                            if (!isAntiAddiction || age >= 18) {
                                AntiAddiction addiction = CommonUtil.getAntiAddiction(mEtUserName.getText().toString().trim());
                                if (addiction != null) {
                                    CommonUtil.getDaoSession().getAntiAddictionDao().deleteInTx(addiction);
                                }
                                loginComplete(data, false);
                            }
                        }
                    }
                });
            }
        });
        dialog.setOnOhterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginComplete(data, false);
                dialog.dismiss();
            }
        });
        // adult_verify_skip 0 shows the skip button. 1 hides it, ignores taps outside and consumes
        // every key except SEARCH, so Back cannot close the dialog. Any other value shows no
        // dialog, and loginComplete is not reached from here.
        switch (MasterAPI.getInstance().getConfigInfo().getAdult_verify_skip()) {
            case 0: // 可跳过认证
                dialog.setOhterIsGone(false);
                dialog.show();
                break;
            case 1: // 不可跳过认证
                dialog.setOhterIsGone(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

    public void socketSconnect(String websocket, String qrcodeUid) {
        // Waits on the QR WebSocket for the scan result. This route completes the login without
        // loginResult's phone, ID and play-time checks.
        WsStatusListener wsStatusListener = new WsStatusListener() { //内置的接收消息监听
            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                Log.i(Constant.TAG, "开始连接: ");
            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    int status = jsonObject.optInt("status");
                    // A status-0 message carries user_info JSON, which is parsed into
                    // LoginUserInfo, saved like a normal login with iscodelogin true, and passed
                    // to loginComplete as a QR login. A missing user_info or event key makes
                    // getString throw, and the message is dropped after logging.
                    if (status == 0) {
                        String user_info = jsonObject.getString("user_info");
                        String event = jsonObject.getString("event");
                        LoginUserInfo bean = new Gson().fromJson(user_info, LoginUserInfo.class);
                        //登录成功
                        String phone = bean.getUser().getPhone();
                        String id_card = bean.getUser().getId_card();
                        XPreferenceUtil.savePreference(mContext, "phone", phone);
                        XPreferenceUtil.savePreference(mContext, "id_card", id_card);
                        XPreferenceUtil.savePreference(mContext, "iscodelogin", true);
                        String ws_host = bean.getUser().getWs_host();
                        String ws_port = bean.getUser().getWs_port();
                        if (!TextUtils.isEmpty(ws_host)) {
                            if (ws_host.startsWith("ws://")) {
                                Constant.WEBSOCKET_URL = ws_host + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                            } else {
                                Constant.WEBSOCKET_URL = "ws://" + ws_host + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                            }
                        }
                        LoginResult result = new LoginResult();
                        result.setStatus(bean.getStatus());
                        result.setUsername(bean.getUser().getUsername());
                        result.setSession_id(bean.getSession_id());
                        result.setToken(bean.getUser().getToken());
                        result.setMsg(bean.getMsg());
                        result.setTimestamp(bean.getTimestamp());
                        result.setIs_real_auth(TextUtils.isEmpty(id_card) ? false : true);
                        result.setIs_code_login(true);
                        loginComplete(result, true);
                        // The socket is closed only for the event "login_notify"; other status-0
                        // events leave it open.
                        if(event.equals("login_notify")){
                            Log.i(Constant.TAG, "关闭连接:wbsClose 4 ");
                            OkHttp.getInstance(mContext).wbsClose();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(ByteString bytes) {
                super.onMessage(bytes);
            }

            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
            }

            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
                Log.i(Constant.TAG, "连接报错: " + t.getMessage());
            }
        };

        // The uid is appended without adding "?" or "&", so the base URL must already end with
        // one.
        String mWebSocketUrl = websocket + "qrcode_uid=" + qrcodeUid;
        OkHttp.getInstance(mContext).wbsSconnect(mContext, mWebSocketUrl, wsStatusListener);
    }

    private void createQRCode() {
        // Delegates to LoginModel.getQrCode. The code is drawn and the socket opened in the
        // receiver's qrcode_login branch.
        mLoginModel.getQrCode();
    }

    @Override
    public void onBackPressed() {
        // Back cancels a pending auto-login, reports failure code 202 to the host callback, and
        // unregisters the receiver before the dialog closes.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mCallback != null) {
            mCallback.onFailure(202);
        }
        unRegisterBindPhoneReceiver();
        super.onBackPressed();
    }

}
