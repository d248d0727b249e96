/*
 * Lets a logged-in user change the password by posting the new password, and the old one unless
 * MasterAPI reports a phone login, through LoginModel.modifyPassword. The old-password row is
 * hidden for phone logins. It is also hidden when the saved account looks device-generated,
 * meaning its username equals the IMEI and its stored password equals the second half of the IMEI;
 * that half is then filled in unseen. All input checks run before any request, and on status 0 the
 * dialog closes and broadcasts a dismiss to the user page.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Describe：修改密码对话框
 */
public class ModifyPasswordDialog extends BaseDialog {

    private ImageView mIvBack;
    private TextView mTvTitle;
    private Button mBtnModifyPassWord,mBtnCode;
    private EditText mEtAnswer,mEtCode,mEtPassWord,mEtPsAgain,mEtOldPassword;
    private TextView mTvAnswer;
    private Context mContext;
    /**
     * Divider or container for the old-password row; it is always hidden together with
     * mEtOldPassword.
     */
    private View mView_oldPassword;

    @Override
    protected void loadLayout() {
        setContentView("sp_modify_password");
    }



    @Override
    protected void findViewById() {
        mIvBack = (ImageView) findViewById(XResourceUtil.getId(getContext(),"iv_back"));
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(getContext(),"tv_title"));
        mBtnModifyPassWord = (Button) findViewById(XResourceUtil.getId(getContext(),"btn_modify_password"));
        mEtPassWord = (EditText) findViewById(XResourceUtil.getId(getContext(),"et_password"));
        mEtPsAgain = (EditText) findViewById(XResourceUtil.getId(getContext(),"et_password_again"));
        mEtOldPassword = (EditText) findViewById(XResourceUtil.getId(getContext(), "et_old_password"));
        mView_oldPassword = findViewById(XResourceUtil.getId(getContext(), "v_old_password"));
        // Phone logins change the password without the old one, so both the field and its row are
        // removed from the layout.
        if (MasterAPI.getInstance().loginState == MasterAPI.PHONE_LOGIN) {
            mView_oldPassword.setVisibility(View.GONE);
            mEtOldPassword.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnModifyPassWord.setOnClickListener(this);

    }


    @Override
    protected void processLogic() {
        mTvTitle.setText(mContext.getString
                (XResourceUtil.getStringId(mContext,"txt_modifypwd")));

        // The password stays empty when no saved account matches the current username, which makes
        // the check below fail.
        String imei = XDeviceManager.getInstance().getImei(mContext);
        Account account = CommonUtil.getLoginAccount(MasterAPI.getInstance().getUsername());
        String password = "";
        if(account != null){
            password = account.getPassword();
        }
        // Takes the second half of the IMEI; for a 15-character IMEI, 15/2 = 7, so the last 8
        // characters are used.
        String oidPass = imei.substring(imei.length()/2);
        if(!TextUtils.isEmpty(imei)&& !TextUtils.isEmpty(password) && MasterAPI.getInstance().getUsername().equals(imei) && oidPass.equals(password)){
            mEtOldPassword.setVisibility(View.GONE);
            // The hidden field still supplies the old password, so the submit checks and the
            // request work without user input.
            mEtOldPassword.setText(oidPass);
            mView_oldPassword.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // There is no return, but the next id check fails for the back view, so nothing else runs.
        if(v.getId() == XResourceUtil.getId(getContext(),"iv_back")) {
            dismiss();
        }
        if (v.getId() == XResourceUtil.getId(getContext(),"btn_modify_password")) {
            String oidPassWord = mEtOldPassword.getText().toString();
            String password = mEtPassWord.getText().toString();
            String psAgain = mEtPsAgain.getText().toString();
            // The old password is required only when the old-password field is in use, meaning not
            // a phone login.
            if (MasterAPI.getInstance().loginState != MasterAPI.PHONE_LOGIN) {
                if (TextUtils.isEmpty(oidPassWord)) {
                    ToastUtils.clientToastLong(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "sp_old_password")));
                    return;
                }
            }
            // The new password must be non-empty and must equal its confirmation.
            if (TextUtils.isEmpty(password)) {
                ToastUtils.clientToastLong(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "sp_new_password")));
                return;
            }
            if (!password.equals(psAgain)) {
                ToastUtils.clientToastLong(mContext, Tips.TIPS_ERR_PASSWORDAGAIN);
                return;
            }
            // Rejects a new password that is the same as the old one, again only outside phone
            // login.
            if (MasterAPI.getInstance().loginState != MasterAPI.PHONE_LOGIN) {
                if (oidPassWord.equals(password)) {
                    ToastUtils.clientToastLong(mContext, Tips.TIPS_ERR_PSD_IDENTICAL);
                    return;
                }
            }
            // A LoginModel is built on each submit; as with the cast, mContext must be an
            // Activity.
            LoginModel model = new LoginModel((Activity) mContext);
            JSONObject object = new JSONObject();
            try {
                if (MasterAPI.getInstance().loginState != MasterAPI.PHONE_LOGIN) {
                   // old_password is left out of the request for phone logins, matching the hidden
                   // field.
                   object.put("old_password", oidPassWord);
                }
                object.put("password", password);
                model.modifyPassword(object, new DefNativeCallback<Response>() {
                    @Override
                    public void onResult(String state, Response response) {
                        // On status 0 the dialog closes and listeners for "com.sp.userpage" get
                        // type=dismiss; the server message is toasted on every outcome.
                        if (response.getStatus() == 0) {
                            dismiss();
                            Intent intent2 = new Intent();
                            intent2.setAction("com.sp.userpage");
                            intent2.putExtra("type", "dismiss");
                            mContext.sendBroadcast(intent2);
                        }
                        ToastUtils.toastLong(mContext, response.getMsg());

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ModifyPasswordDialog(Context context) {
        super(context,true);
        // Kept for resource lookups, toasts, the broadcast and the LoginModel cast.
        this.mContext = context;
    }
}
