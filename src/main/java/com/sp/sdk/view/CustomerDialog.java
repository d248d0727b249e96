/*
 * Shows a full-screen customer service dialog that reads contact details from MasterAPI's config
 * info and offers phone, QQ chat, QQ group, homepage and appeal-page actions. findViewById fills
 * the view fields that setListener and processLogic later use, so it must run before both.
 * processLogic fills the labels, disables the rows whose config value is empty, and may replace
 * service_url, which the homepage click then opens. Each click handler rereads the config when
 * tapped and hands off to another app through an Intent, showing a toast when nothing can handle
 * it.
 */
package com.sp.sdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.utils.PermissionUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;

public class CustomerDialog extends BaseDialog {

    protected Context mContext;
    private RelativeLayout mRelativeLayout_qq;
    private RelativeLayout mRelativeLayout_qq_group;
    private TextView mTextView_callphone, mTextView_weburl,
            mTvTitle, mTxtCustomerServiceQQ, mTxtCustomerServiceQQGroup;
    private Button mButton_contact;
    private ImageView mImageView_Back;
    /**
     * Default homepage address. setService_url or a mobile_site starting with "http" in
     * processLogic replaces it, and whichever runs later wins.
     */
    private String service_url = "https://m.sdk-portal.example/form/###";

    public void setService_url(String service_url) {
        this.service_url = service_url;
    }

    public CustomerDialog(Context context) {
        super(context, true);
        // Kept for resource lookups and starting activities; callPhone casts it to Activity, so
        // placing calls needs an Activity context.
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate so the dialog's window covers the status bar.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_customer_service");
        // The back key closes the dialog, but touches outside it do not; the back arrow calls
        // dismiss.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void findViewById() {
        // Ids are looked up by name at run time, so the layout's ids must match these strings.
        mRelativeLayout_qq = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "rlayout_qq"));
        mRelativeLayout_qq_group = (RelativeLayout) findViewById(XResourceUtil.getId(mContext, "rlayout_qq_group"));
        mTextView_callphone = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_callPhone"));
        mTextView_weburl = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_web_url"));
        mImageView_Back = (ImageView) findViewById(XResourceUtil.getId(mContext, "iv_back"));
        mTvTitle = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_title"));
        mButton_contact = (Button) findViewById(XResourceUtil.getId(mContext, "btn_contact"));
        mTxtCustomerServiceQQ = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_customer_service_qq"));
        mTxtCustomerServiceQQGroup = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_customer_service_qq_group"));
    }

    @Override
    protected void setListener() {
        mTextView_callphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from config at click time, not taken from the label text.
                callPhone(MasterAPI.getInstance().getConfigInfo().getGm_phone());
            }
        });
        mRelativeLayout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinQQ(MasterAPI.getInstance().getConfigInfo().getGm_qq());
            }
        });
        mRelativeLayout_qq_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinQQGroup(MasterAPI.getInstance().getConfigInfo().getGm_qq_group_key());
            }
        });
        mTextView_weburl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app handles ACTION_VIEW for service_url, startActivity throws and the
                // catch shows the browser error toast instead of crashing.
                try {
                    Uri uri = Uri.parse(service_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.clientToastShort(mContext, Tips.TIPS_ERR_BROWSER);
                }
            }
        });
        mImageView_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mButton_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String defaultUrl = (String) MainSDK.getSdkBaseConfig().get("USER_SERVICE_URL");
                String url;
                String userServiceUrl = MasterAPI.getInstance().getConfigInfo().getGm_url();
                if (!TextUtils.isEmpty(userServiceUrl) && userServiceUrl.startsWith("http")) {
                    url = userServiceUrl;
                } else {
                    url = defaultUrl;
                }
                // Opens the chosen URL in the SDK web view, titled with the sp_txt_appeal string.
                XCommUtil.startWebViewActivity(mContext, mContext.getString(XResourceUtil.getStringId(mContext, "sp_txt_appeal")), url, null);
            }
        });
    }

    /**
     * Left empty; every view gets its own listener in setListener.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * 加入QQ群
     */
    public void joinQQGroup(String key) {
        // With no key, no intent is built and a long toast points the user to the contact button.
        if (TextUtils.isEmpty(key)) {
            ToastUtils.clientToastLong(mContext, "暂时无法打开QQ群,请点击'联系客服'");
            return;
        }
        Intent intent = new Intent();
        // The key is appended unescaped as the last value of the already encoded query.
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        try {
            // Throws when no app handles this scheme, for example when QQ is missing; the catch
            // shows TIPS_ERR_QQ.
            mContext.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.clientToastLong(mContext, Tips.TIPS_ERR_QQ);
        }
    }

    /**
     * No empty check here; processLogic disables the QQ row when the number is empty, so the
     * listener does not fire.
     */
    public void joinQQ(String qq) {
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            mContext.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.clientToastLong(mContext, Tips.TIPS_ERR_NOT_QQ);
        }
    }

    /**
     * 拨打客服电话
     */
    public void callPhone(String phoneNum) {
        // Without CALL_PHONE this requests it with request code 103 and returns, so this tap does
        // not dial.
        if (!PermissionUtils.cheackPermissionAndRequest((Activity) mContext, Manifest.permission.CALL_PHONE, 103)) {
            return;
        }
        try {
            // ACTION_CALL dials immediately rather than opening the dialer, which is why the
            // permission is checked first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + phoneNum));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.clientToastLong(mContext, Tips.TIPS_ERR_CALLPHONE);
        }
    }

    @Override
    protected void processLogic() {
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "sp_customer_service")));

        String phone = MasterAPI.getInstance().getConfigInfo().getGm_phone();
        // An empty number disables the row and shows "暂无"; with prefix "Phone" the label reads
        // "Phone :暂无".
        if (TextUtils.isEmpty(phone)) {
            mTextView_callphone.setEnabled(false);
            phone = "暂无";
        }
        phone = mContext.getString(XResourceUtil.getStringId(mContext, "sp_phone_number")) + " :" + phone;
        mTextView_callphone.setText(phone);

        String qq = MasterAPI.getInstance().getConfigInfo().getGm_qq();
        if (TextUtils.isEmpty(qq)) {
            mRelativeLayout_qq.setEnabled(false);
            qq = "暂无";
        }
        // Label is the txt_server string plus "QQ :" and the number, with the same empty rule.
        qq = mContext.getString(XResourceUtil.getStringId(mContext, "txt_server")) + "QQ :" + qq;
        mTxtCustomerServiceQQ.setText(qq);


        // The label uses getGm_qq_group, but the click uses getGm_qq_group_key, so an enabled row
        // can still hit joinQQGroup's empty-key toast.
        String qq_group = MasterAPI.getInstance().getConfigInfo().getGm_qq_group();
        if (TextUtils.isEmpty(qq_group)) {
            mRelativeLayout_qq_group.setEnabled(false);
            qq_group = "暂无";
        }
        qq_group = mContext.getString(XResourceUtil.getStringId(mContext, "txt_server")) + "QQ群 :" + qq_group;
        mTxtCustomerServiceQQGroup.setText(qq_group);

        String mobile_site = MasterAPI.getInstance().getConfigInfo().getMobile_site();
        // A mobile_site not starting with "http" is ignored, and the current service_url is shown
        // and later opened.
        if (!TextUtils.isEmpty(mobile_site) && mobile_site.startsWith("http")) {
            service_url = mobile_site;
        }
        String webUrlText = "主页 ：" + service_url;
        mTextView_weburl.setText(webUrlText);
    }

}
