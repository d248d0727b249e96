/*
 * Runs a password reset in three server steps sent through LoginModel, each tagged by a "step"
 * value. First a captcha image is fetched and shown; the username and captcha answer are posted as
 * step "0", and if they are accepted, step "1" asks for a verification code and starts a 60-second
 * countdown on the code button. Step "2" posts the username, code and new password; on success the
 * saved password of the matching local account is blanked and the login page is notified by
 * broadcast. The image arrives in an HTTP callback and is handed to mHandler, which updates the
 * views, so processLogic must create mHandler before the first getImage call.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.ParamsGenerate;
import okhttp3.Call;
import com.sp.sdk.http.OkHttp;
import okhttp3.Response;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Describe：忘记密码对话框
 */
public class ForgetPasswordDialog extends BaseDialog {

    private EditText mEtUserName,mEtAnswer,mEtCode,mEtPassWord,mEtPsAgain;
    private ImageView mImAnswer,mIvBack;
    private TextView mTvAnswer,mTvTitle,mTvContactService;
    private TextView mBtnCode;
    private Button mBtnForgetPassWord;
    private Context mContext;
    /**
     * Set on each code request and each submit; getCode reads it from the callback, so step "1"
     * uses the name captured on the last captcha check.
     */
    private String username;
    private String captcha;
    /**
     * Built in the constructor and shared by all three steps.
     */
    private LoginModel model;
    private Handler mHandler;
    /**
     * Message codes for mHandler: SUCCESS carries the raw image bytes in obj, FALL carries
     * nothing.
     */
    private static final int SUCCESS = 1;
    private static final int FALL = 2;
    @Override
    protected void loadLayout() {
        setContentView("sp_forget_password");
    }



    @Override
    protected void findViewById() {
        mEtUserName = (EditText) findViewById(XResourceUtil.getId(getContext(),"et_account"));
        mEtAnswer = (EditText) findViewById(XResourceUtil.getId(getContext(),"et_answer"));
        mEtCode = (EditText) findViewById(XResourceUtil.getId(getContext(),"et_code"));
        mEtPassWord = (EditText) findViewById(XResourceUtil.getId(getContext(),"et_password"));
        mEtPsAgain = (EditText) findViewById(XResourceUtil.getId(getContext(),"et_password_again"));
        mImAnswer = (ImageView) findViewById(XResourceUtil.getId(getContext(),"img_answer"));
        mTvAnswer = (TextView) findViewById(XResourceUtil.getId(getContext(),"tv_answer"));
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(),"tv_title"));
        mTvContactService = (TextView) findViewById(XResourceUtil.getId(getContext(),"tv_contact_service"));
        mBtnCode = (TextView) findViewById(XResourceUtil.getId(getContext(),"btn_code"));
        mBtnForgetPassWord = (Button) findViewById(XResourceUtil.getId(getContext(),"btn_forget_password"));
        mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(),"iv_back"));
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext,"sp_forget_password")));
    }

    @Override
    protected void setListener() {
        mImAnswer.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mBtnForgetPassWord.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvAnswer.setOnClickListener(this);
        mImAnswer.setOnClickListener(this);
        mTvContactService.setOnClickListener(this);
    }


    @Override
    protected void processLogic() {
        // The no-argument Handler binds to the Looper of the thread running processLogic, so the
        // HTTP callback's view changes are applied on that thread rather than inside the callback.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // SUCCESS replaces the text placeholder with the decoded picture; FALL shows
                    // the text instead, which the user can tap to request the image again.
                    case SUCCESS:
                        byte[] data = (byte[]) msg.obj;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        mImAnswer.setImageBitmap(bitmap);
                        mImAnswer.setVisibility(View.VISIBLE);
                        mTvAnswer.setVisibility(View.GONE);
                        break;
                    case FALL:
                        mTvAnswer.setVisibility(View.VISIBLE);
                        mImAnswer.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };
        // First fetch of the captcha, done only after mHandler exists because the callbacks post
        // to it.
        getImage();
    }

    /*
    获取图形图片
     */
    private void getImage() {
        // Requests the captcha image; a network failure posts FALL so the retry text appears.
        OkHttp.getInstance(mContext).get(Constant.IMG_CODE_URL, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = mHandler.obtainMessage();
                msg.what = FALL;
                mHandler.sendMessage(msg);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-success HTTP status posts nothing, so the views keep whatever state they
                // had.
                if (response.isSuccessful()) {
                    try {
                        byte[] bytes = response.body().bytes();
                        Message msg = mHandler.obtainMessage();
                        msg.obj = bytes;
                        msg.what = SUCCESS;
                        mHandler.sendMessage(msg);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name on each click and compared with the clicked view.
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_code")) {
            // Both the username and the captcha answer must be non-empty before step "0" is sent.
            username = mEtUserName.getText().toString();
            captcha = mEtAnswer.getText().toString();
            if (TextUtils.isEmpty(username)) {
                ToastUtils.clientToastShort(mContext, Tips.TIPS_ERR_NOT_USERNAME);
                return;
            }
            if (TextUtils.isEmpty(captcha)) {
                ToastUtils.clientToastShort(mContext, Tips.TIPS_ERR_NOT_PIC_CAPTCHA);
                return;
            }
            JSONObject params = new JSONObject();
            try {
                params.put("captcha", captcha);
                params.put("username", username);
                // Step "0" only checks the captcha answer for this username; no code is sent yet.
                params.put("step", "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.getCode2(params, new DefNativeCallback<com.sp.sdk.entity.Response>() {
                @Override
                public void onResult(String s, com.sp.sdk.entity.Response response) {
                    // Only status 0 moves on to step "1"; any other status leaves the button
                    // enabled.
                    if (response.getStatus() == 0) {
                        getCode();
                    } else {
                        // 如果图片验证码错误，重新刷新
                        getImage();
                        ToastUtils.toastLong(mContext, response.getMsg());
                    }
                }
            });
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_forget_password")) {
            String code = mEtCode.getText().toString();
            String password = mEtPassWord.getText().toString();
            String psAgain = mEtPsAgain.getText().toString();
            username = mEtUserName.getText().toString();
            if (TextUtils.isEmpty(username)) {
                ToastUtils.clientToastShort(mContext, Tips.TIPS_ERR_NOT_USERNAME);
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.clientToastShort(mContext, Tips.TIPS_ERR_NOT_CODE);
                return;
            }
            // Only the confirmation is compared, so two empty fields match and pass this check.
            if (!password.equals(psAgain)) {
                ToastUtils.clientToastLong(mContext, Tips.TIPS_ERR_PASSWORDAGAIN);
                return;
            }
            JSONObject object = new JSONObject();
            try {
                object.put("username", username);
                // Step "2" carries the code from step "1" together with the new password.
                object.put("step", "2");
                object.put("code", code);
                object.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            model.getPassword(object, new ParamsGenerate(mContext), new DefNativeCallback<com.sp.sdk.entity.Response>() {
                @Override
                public void onResult(String s, com.sp.sdk.entity.Response response) {
                    if (response.getStatus() == 0) {
                        ToastUtils.clientToastShort(mContext, Tips.TIPS_MODIFY_PSD);
                        // Looks up the saved login for this username; if there is none, nothing is
                        // cleared and no broadcast is sent.
                        Account account = CommonUtil.getLoginAccount(username);
                        if (account != null) {
                            // Blanking the stored password means the saved entry no longer holds
                            // the old credential.
                            account.setPassword("");
                            CommonUtil.saveLoginAccount(account);
                            //login page pwd rest to null
                            Intent intent1 = new Intent();
                            intent1.setAction("com.sp.loginpage");
                            intent1.putExtra("Native", "register");
                            // Listeners for "com.sp.loginpage" receive Native=register; the
                            // comment above says the login page clears its password field.
                            getContext().sendBroadcast(intent1);
                        }
                        dismiss();
                    }
                    // The server message is shown on both outcomes, after the client success toast
                    // when status is 0.
                    ToastUtils.toastLong(mContext, response.getMsg());
                }
            });
        } else if (v.getId() == XResourceUtil.getId(getContext(), "img_answer")) {
            getImage();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "tv_answer")) {
            getImage();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "tv_contact_service")) {
            // Opens the customer service dialog on top of this one.
            CustomerDialog customerDialog = new CustomerDialog(mContext);
            customerDialog.show();
        }
    }

    private void getCode() {
        // Disabled for the whole request so step "1" cannot be sent twice; it is re-enabled on
        // failure or when the countdown ends.
        if (mBtnCode.isEnabled()) {
            mBtnCode.setEnabled(false);
        }
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            // Step "1" asks the server to send the verification code to this username.
            params.put("step", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        model.getCode2(params, new DefNativeCallback<com.sp.sdk.entity.Response>() {
            @Override
            public void onResult(String s, com.sp.sdk.entity.Response response) {
                if (response.getStatus() == 0) {
                    ToastUtils.clientToastShort(mContext, Tips.TIPS_CODE);
                    // Counts down 60000 ms in 1000 ms ticks; with 42700 ms left, integer division
                    // gives 42 and the button reads "42s".
                    new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mBtnCode.setText(millisUntilFinished / 1000 + "s");
                        }

                        @Override
                        public void onFinish() {
                            // Re-enables the button and restores its label so the user can request
                            // a new code.
                            mBtnCode.setEnabled(true);

                            mBtnCode.setText(getContext().getString(
                                    XResourceUtil.getStringId(getContext(), "btn_validatecode")
                            ));
                        }
                    }.start();
                } else {
                    // On failure the captcha is refreshed and the button is re-enabled, so the
                    // user starts again from step "0".
                    getImage();
                    mBtnCode.setEnabled(true);
                    ToastUtils.toastLong(mContext, response.getMsg());
                }
            }
        });

    }
    public ForgetPasswordDialog(Context context) {
        super(context, true);
        mContext = context;
        // The cast means the dialog must be built with an Activity context; any other Context
        // throws ClassCastException here.
        model = new LoginModel((Activity) mContext);
    }
}
