/*
 * Collects a name and ID-card number and submits them through LoginModel.bdIDCard. On a zero
 * status it saves the card locally, broadcasts the change and sets real-name state on the
 * MasterAPI singleton. The age in the raw response decides whether the anti-addiction timer and
 * stored record are cleared. Every close goes through the overridden dismiss, which reports to the
 * optional CertificationCallback using MasterAPI's is_real_auth flag, so the callback must be set
 * before the user can close the dialog.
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
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.entity.AntiAddiction;
import com.sp.sdk.entity.Response;
import com.sp.sdk.logic.DefNativeCallback;
import com.sp.sdk.logic.LoginModel;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AccSecurityDialog extends BaseDialog {
    private TextView mTvTitle;
    private ImageView mIvBack;
    private EditText mName;
    private EditText mIdCard;
    private Button mBtnVerification;
    private Button mBtnForgetPassWord;
    private final Context mContext;
    private String bd_name;
    private String bd_idcard;
    private CertificationCallback mCertificationCallback;


    /**
     * Uses BaseDialog's full-screen variant. The context is kept because the submit path casts it
     * to Activity, so it must be an Activity.
     */
    public AccSecurityDialog(Context context) {
        super(context, true);
        this.mContext = context;
    }

    /**
     * Optional: when left null, dismiss reports nothing.
     */
    public void setCertificationCallback(CertificationCallback callback) {
        mCertificationCallback = callback;
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_dialog_idcard");

    }

    @Override
    protected void findViewById() {
        mName = findViewById(XResourceUtil.getId(getContext(), "et_name"));
        mIdCard = findViewById(XResourceUtil.getId(getContext(), "et_id_card"));
        mBtnVerification = findViewById(XResourceUtil.getId(getContext(), "btn_identity_verification"));
        mIvBack = findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mTvTitle.setText("实名认证");
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mBtnVerification.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == XResourceUtil.getId(getContext(), "iv_back")) {
            dismiss();
        } else if (v.getId() == XResourceUtil.getId(getContext(), "btn_identity_verification")) {
            // Kept in fields so the asynchronous callback can persist the submitted card number.
            bd_name = mName.getText().toString();
            bd_idcard = mIdCard.getText().toString();
            // Name is checked before the card. TextUtils.isEmpty only rejects zero length, so
            // whitespace-only input passes both checks.
            if (TextUtils.isEmpty(bd_name)) {
                ToastUtils.clientToastShort(mContext, Tips.TIPS_ERR_NOT_NAME);
                return;
            }
            if (TextUtils.isEmpty(bd_idcard)) {
                ToastUtils.clientToastShort(mContext, Tips.TIPS_ERR_NOT_IDCARD);
                return;
            }
            LoginModel loginModel = new LoginModel((Activity) mContext);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bd_name", bd_name);
                jsonObject.put("bd_idcard", bd_idcard);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loginModel.bdIDCard(jsonObject, new DefNativeCallback<Response>() {
                @Override
                public void onResult(String native_model, Response response) {
                    try {
                        // The raw response text is parsed separately to read the age. If it is not
                        // valid JSON, the catch below skips all handling, including the toast.
                        JSONObject jsonObject = new JSONObject(native_model);
                        if (response.getStatus() == 0) {
                            // Stored card number and the "com.sp.userpage" broadcast with type
                            // "idcard" let other screens refresh without a new request.
                            XPreferenceUtil.savePreference(mContext, "id_card", bd_idcard);
                            Intent intent = new Intent();
                            intent.setAction("com.sp.userpage");
                            intent.putExtra("type","idcard");
                            mContext.sendBroadcast(intent);
                            MasterAPI.getInstance().is_real_auth=true;
                            // optInt gives 0 when age is missing or non-numeric, so such a
                            // response is treated as under 18.
                            MasterAPI.getInstance().setAge(jsonObject.optInt("age"));
                            // At 18 or over, the anti-addiction timer is purged and cancelled, and
                            // this user's stored AntiAddiction row, if any, is deleted. Age 17
                            // keeps both; age 18 clears them.
                            if (MasterAPI.getInstance().getAge() >= 18) {
                                if (MasterAPI.getInstance().mTimer != null) {
                                    MasterAPI.getInstance().mTimer.purge();
                                    MasterAPI.getInstance().mTimer.cancel();
                                }
                                AntiAddiction dao = CommonUtil.getAntiAddiction(MasterAPI.getInstance().getUsername());
                                if (dao != null) {
                                    CommonUtil.getDaoSession().getAntiAddictionDao().deleteInTx(dao);
                                }
                            }
                            // Dismissal on success comes after is_real_auth is set to true, so the
                            // overridden dismiss reports code 1.
                            dismiss();
                        } else {
                            // Failure clears the flag and leaves the dialog open for another
                            // attempt. The server message is still shown below.
                            MasterAPI.getInstance().is_real_auth=false;
                        }
                        ToastUtils.toastLong(mContext, response.getMsg());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reads the shared flag rather than a result of this dialog, so a flag already true from
        // earlier also reports code 1 when the user just taps back.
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
