/*
 * Binds a phone number in two requests through LoginModel.bindingPhone. Step "1" sends the number
 * to get a code and starts a 60-second resend countdown on the code button. Step "2" submits
 * number and code. On success it saves a masked number, broadcasts it to the user page and closes.
 * The dialog uses the full-screen BaseDialog variant, and its context must be an Activity because
 * every click casts it.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileDialog extends BaseDialog {
    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mBtnCode;
    private Button mBtnBindingPhone;
    private Context mContext;
    private TextView mTvTitle;
    private ImageView mIvBack;

    public BindMobileDialog(Context context) {
        super(context, true);
        this.mContext = context;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_binding_phone");
    }

    @Override
    protected void findViewById() {
        mEtPhone = findViewById(XResourceUtil.getId(getContext(), "et_phone"));
        mEtCode = findViewById(XResourceUtil.getId(getContext(), "et_code"));
        mBtnCode = findViewById(XResourceUtil.getId(getContext(), "btn_code"));
        mBtnBindingPhone = findViewById(XResourceUtil.getId(getContext(), "btn_binding_phone"));
        mIvBack = findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mTvTitle.setText("账号安全方式");

    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnCode.setOnClickListener(this);
        mBtnBindingPhone.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    /**
     * A LoginModel is built on every click, even for back. The three checks are separate ifs, but
     * the view ids differ, so at most one branch runs.
     */
    @Override
    public void onClick(View v) {
        LoginModel loginModel = new LoginModel((Activity) mContext);
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        }
        if (v.getId() == XResourceUtil.getId(getContext(), "btn_code")) {
            final String phone = mEtPhone.getText().toString().trim();
            // The empty check comes before disabling, so empty input leaves the code button
            // usable.
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.clientToastShort(getContext(), Tips.TIPS_ERR_NOT_PHONE);
                return;
            }
            // Stays disabled through the request and the countdown to block repeat sends. Only the
            // countdown's end or a failed response turns it back on.
            if (mBtnCode.isEnabled()) {
                mBtnCode.setEnabled(false);
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("binding_phone", phone);
                // "step" tells the server which phase this is: "1" requests a code, "2" below
                // submits it.
                jsonObject.put("step", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loginModel.bindingPhone(jsonObject, new DefNativeCallback<Response>() {
                @Override
                public void onResult(String native_model, Response response) {
                    if (response.getStatus() == 0) {
                        ToastUtils.clientToastShort(mContext, Tips.TIPS_CODE);
                        // Counts down from 60 seconds in 1-second ticks, showing whole seconds
                        // left; 42000 ms remaining shows "42s". onFinish restores the original
                        // label from the "btn_validatecode" string.
                        new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                mBtnCode.setText(millisUntilFinished / 1000 + "s");
                            }

                            @Override
                            public void onFinish() {
                                mBtnCode.setEnabled(true);
                                mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "btn_validatecode")));
                            }
                        }.start();
                    } else {
                        // On failure the button is restored at once so the user can retry right
                        // away.
                        mBtnCode.setEnabled(true);
                        mBtnCode.setText(getContext().getString(XResourceUtil.getStringId(getContext(), "btn_validatecode")));
                        ToastUtils.toastLong(mContext, response.getMsg());
                    }
                }
            });
        }
        if (v.getId() == XResourceUtil.getId(getContext(), "btn_binding_phone")) {
            final String phone = mEtPhone.getText().toString().trim();
            String code = mEtCode.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.clientToastShort(getContext(), Tips.TIPS_ERR_NOT_PHONE);
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtils.clientToastShort(getContext(), Tips.TIPS_ERR_NOT_CODE);
                return;
            }
            // Hides the keyboard from the code field before the request, so the result toast is
            // not covered.
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEtCode.getWindowToken(), 0); //隐藏键盘
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("binding_phone", phone);
                jsonObject.put("binding_code", code);
                jsonObject.put("step", "2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loginModel.bindingPhone(jsonObject, new DefNativeCallback<Response>() {
                @Override
                public void onResult(String native_model, Response response) {
                    if (response.getStatus() == 0) {
                        // Keeps characters 0–2 and everything from index 7; an 11-digit
                        // "12345678901" becomes "123****8901".
                        String s = phone.substring(0, 3) + "****" + phone.substring(7);
                        XPreferenceUtil.savePreference(mContext, "phone", s);
                        // Broadcast carries the masked number with type "bd_phone" so the user
                        // page can show it without a new request.
                        Intent intent = new Intent();
                        intent.setAction("com.sp.userpage");
                        intent.putExtra("phone", s);
                        intent.putExtra("type","bd_phone");
                        mContext.sendBroadcast(intent);
                        dismiss();
                    }
                    // Shows the server message for both outcomes. On failure the dialog stays open
                    // with the entered values.
                    ToastUtils.toastLong(mContext, response.getMsg());
                }
            });
        }
    }
}
