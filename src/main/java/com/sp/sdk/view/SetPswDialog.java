/*
 * Asks a user who has just logged in by phone to set a password or skip it, then finishes the
 * login through LoginModel. Confirm sends the password with the account's session id via
 * resetPassword. On success it closes the dialog, stores the password on the last saved account
 * and finishes the login with that password; on error it only shows a toast and stays open. Skip
 * closes the dialog and finishes the login without a password. Every dismiss reports real-name
 * status to an optional CertificationCallback.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPswDialog extends BaseDialog{
    private Context mContext;
    private EditText etSetPassword;
    private Button btnSpswComfire;
    private Button btnIgnore;
    private LoginModel model;
    private String password;
    private final LoginUserInfo loginUserInfo;
    /**
     * Optional; when it is null, dismiss reports nothing.
     */
    private CertificationCallback mCertificationCallback;
    private String bd_idcard;
    private TextView mTvTitle;
    private ImageView mIvBack;
    private Button mBtnForgetPassWord;
    private EditText   mIdCard;

    public void setCertificationCallback(CertificationCallback callback) {
        mCertificationCallback = callback;
    }

    public SetPswDialog(Context context, LoginUserInfo loginUserInfo) {
        super(context, 1.0F);
        this.mContext = context;
        this.loginUserInfo = loginUserInfo;
        // The context is cast to Activity, so a context that is not an Activity throws
        // ClassCastException here.
        model = new LoginModel((Activity) mContext);
        // Marks the shared SDK state as a phone login as soon as the dialog is built, before it is
        // shown.
        MasterAPI.getInstance().loginState = MasterAPI.PHONE_LOGIN;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_dialog_phone_login_setpsw");
    }

    @Override
    protected void findViewById() {
        etSetPassword = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_set_password"));
        btnSpswComfire = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_spsw_comfire"));
        btnIgnore = (Button) findViewById(XResourceUtil.getId(getContext(), "btn_ignore"));
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        // INVISIBLE hides the back arrow but keeps its space, unlike GONE. The shared layout's
        // title is then replaced.
        mIvBack.setVisibility(View.INVISIBLE);
        mTvTitle.setText("密码设置");
    }

    @Override
    protected void setListener() {
        btnSpswComfire.setOnClickListener(this);
        btnIgnore.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View view) {
        // View ids are resolved by name on each click rather than compared with the stored button
        // fields.
        if (view.getId() == XResourceUtil.getId(getContext(), "btn_ignore")) {
            dismiss();

            // dismiss runs first, so the certification callback fires before the login is
            // finished. The skip path passes true and an empty string; the confirm path passes
            // false and the entered password.
            model.finishLogin(loginUserInfo, true, "");

        } else if (view.getId() == XResourceUtil.getId(getContext(), "btn_spsw_comfire")) {
            // 设置密码


            password = etSetPassword.getText().toString();
            // An empty field stops here with a toast, and no request is sent.
            if (TextUtils.isEmpty(password)) {
                ToastUtils.clientToastShort(mContext, Tips.TIPS_ERR_NOT_PSD);
                return;
            }
            // Any exception raised while building or sending the request becomes a generic toast
            // instead of a crash.
            try {
                setPassword();
            } catch (Exception e) {
                ToastUtils.clientToastShort(mContext, "未知异常10000");
                e.printStackTrace();
            }

        }
    }

    private void setPassword() {
        final JSONObject obj = new JSONObject();

        try {
            obj.put("password", password);
            // the new account's own session, not yet the saved one
            obj.put("session_id", loginUserInfo.getSession_id());
        } catch (JSONException e) {
            // A JSONException is only printed, so the request still goes out with whatever fields
            // were already put.
            e.printStackTrace();
        }
        model.resetPassword(obj, new SPCommonCallback() {

            @Override
            public void onSuccess(String message) {
                dismiss();
                // Only updates an account that is already saved. If none is stored, nothing is
                // saved and the login still finishes.
                Account lastLoginAccount = CommonUtil.getLastLoginAccount();
                if (lastLoginAccount != null) {
                    lastLoginAccount.setPassword(password == null ? "" : password);
                    lastLoginAccount.setUserName(loginUserInfo.getUser().getUsername());
                    CommonUtil.saveLoginAccount(lastLoginAccount);
                }

                ToastUtils.toastShort(mContext, message);

                model.finishLogin(loginUserInfo, false, password == null ? "" : password);
            }

            @Override
            public void onError(String reason) {
                // On failure the dialog stays open with the entered text intact, so the user can
                // try again.
                ToastUtils.toastLong(mContext, reason);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss, whether from either button or any other close. It reports code 1
        // when the shared flag says real-name auth is done, otherwise 404.
        if (MasterAPI.getInstance().is_real_auth) {
            if (mCertificationCallback != null) {
                mCertificationCallback.onResult(1, "实名认证成功");
            }
        } else {
            if (mCertificationCallback != null) {
                mCertificationCallback.onResult(404, "您未完成实名认证");
            }
        }
    }


}
