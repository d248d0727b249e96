/*
 * Dialog that collects a phone number, a captcha answer and an SMS code. One watcher shared by the
 * three fields enables the confirm button only while all three are non-empty. The SMS button sends
 * the phone and captcha text through BindPhoneManager.sendSmsCode, and its countdown starts only
 * when that succeeds; otherwise the returned message is shown as a toast. The confirm handler
 * built in BindPhoneManager calls validateInput before the bind request.
 */
package cn.m4399.operate.account.bindphone;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SimpleTextWatcher;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

/**
 * Dialog for binding phone.
 */
class BindPhoneDialog extends ActionDialog implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private EditText smsCodeEdit;
    private BindPhoneButton msgCodeButton;
    private TextView positiveButton;

    BindPhoneDialog(Activity activity, AbsDialog.DialogBuilder builder) {
        super(activity, builder
                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_bind_phone"))
                .setWidth(ResourceUtil.getDimenRes("m4399_ope_page_width")));
    }

    @Override
    protected void bindContent() {
        phoneEdit = (EditText) findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_phone"));
        verifyCodeEdit = (EditText) findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_verify_code"));
        smsCodeEdit = (EditText) findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_sms_code"));
        msgCodeButton = (BindPhoneButton) findViewById(ResourceUtil.getIdRes("m4399_ope_id_bpb_msg_code"));
        msgCodeButton.setOnClickListener(this);
        positiveButton = (TextView) findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive"));
        // Starts disabled because every field is empty; the watcher below is the only code here
        // that enables it again.
        positiveButton.setEnabled(false);

        // One watcher serves all three fields, so it rechecks every field rather than only the one
        // that changed.
        SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                positiveButton.setEnabled(!TextUtils.isEmpty(phoneEdit.getText())
                        && !TextUtils.isEmpty(verifyCodeEdit.getText())
                        && !TextUtils.isEmpty(smsCodeEdit.getText()));
            }
        };
        phoneEdit.addTextChangedListener(textWatcher);
        verifyCodeEdit.addTextChangedListener(textWatcher);
        smsCodeEdit.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        // Only the SMS button registers this dialog as its listener; the confirm button is handled
        // by the positive listener given to the builder.
        if (v.getId() == ResourceUtil.getIdRes("m4399_ope_id_bpb_msg_code")) {
            BindPhoneManager.sendSmsCode(phoneEdit.getText().toString(), verifyCodeEdit.getText().toString(),
                    new ResultCallback<Void>() {
                        @Override
                        public void onComplete(Result<Void> result) {
                            // On failure the button stays enabled, so the user can correct the
                            // input and tap again without waiting.
                            if (result.isSuccess()) {
                                msgCodeButton.startCountdown();
                            } else {
                                NoticeToast.show(result.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Returns true if the input is invalid, after showing a hint.
     */
    boolean validateInput(String phone, String smsCode) {
        // The checks run in order and stop at the first failure, each showing its own hint. For
        // example "23456789012" passes the length check but fails the leading-1 check. The text is
        // trimmed, so spaces around the number do not count toward the 11 characters.
        if (phone.trim().length() != 11) {
            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_bind_phone_wrong_length"));
            return true;
        }
        if (!phone.trim().startsWith("1")) {
            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_bind_phone_wrong_format"));
            return true;
        }

        // A code made only of spaces counts as empty.
        if (TextUtils.isEmpty(smsCode.trim())) {
            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_bind_phone_sms_code_no_null"));
            return true;
        }

        return false;
    }
}
