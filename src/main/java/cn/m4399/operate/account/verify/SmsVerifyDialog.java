/*
 * Phone-and-SMS-code verification dialog. The user enters an 11-digit number and a code of up to 6
 * digits. The send button opens SMSCaptchaDialog with the number, and startCountdown swaps that
 * button for a 60-second countdown. Confirm validates both fields and hands them to
 * SmsVerifyPresenter, whose params are reported as success before the dialog closes. The dismiss
 * listener cancels the timer, closes the captcha dialog, detaches the text watchers and hides the
 * progress dialog.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.SimpleTextWatcher;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.support.app.ProgressDialog;

class SmsVerifyDialog extends BaseVerifyDialog implements SmsVerifyPresenter.SmsVerifyView,
        View.OnClickListener, SMSCaptchaDialog.SmsCaptchaListener {
    /**
     * Countdown length; the timer below runs for COUNTDOWN_SECONDS * 1000 ms with one tick per
     * second.
     */
    private static final int COUNTDOWN_SECONDS = 60;
    private static final int PHONE_LENGTH = 11;
    private static final int CODE_LENGTH = 6;

    private final SMSCaptchaDialog captchaDialog;  // Image captcha dialog shown when 'send' is clicked
    private EditText phoneInput, codeInput;
    private Button sendCodeButton, confirmButton;
    private TextView countdownText;
    private SmsVerifyPresenter presenter;
    /**
     * Number shown on the next tick. startCountdown resets it to 60, and each tick shows it and
     * then decrements it, so the first tick shows 60 and the next shows 59.
     */
    private int remainingSeconds = COUNTDOWN_SECONDS;
    private final CountDownTimer countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String text = ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_verify_sms_down_timer_text"),
                    new Object[]{remainingSeconds});
            countdownText.setText(text);
            remainingSeconds--;
        }

        @Override
        public void onFinish() {
            // When the timer ends, the countdown hides and the send button returns so another code
            // can be requested.
            countdownText.setVisibility(View.GONE);
            sendCodeButton.setVisibility(View.VISIBLE);
        }
    };
    private final ProgressDialog progressDialog;
    /**
     * Confirm is enabled only when the phone has exactly 11 characters and the code is non-empty.
     * Each watcher reads the other field, so editing either one re-checks both; for example, a
     * 10-digit phone keeps confirm disabled whatever the code.
     */
    private final TextWatcher phoneWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String code = codeInput.getText().toString();
            String phone = editable.toString();
            confirmButton.setEnabled((phone.length() == PHONE_LENGTH) && !code.isEmpty());
        }
    };
    private final TextWatcher codeWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String code = editable.toString();
            String phone = phoneInput.getText().toString();
            confirmButton.setEnabled(!code.isEmpty() && (phone.length() == PHONE_LENGTH));
        }
    };

    public SmsVerifyDialog(Activity activity, String captchaUrl, ResultCallback<VerifyParams> callback) {
        super(activity, new DialogBuilder().setTheme(ResourceUtil.getStyleRes("m4399.Operate.Theme.Dialog.Fullscreen"))
                .setWidth(-1)
                .setLayout(ResourceUtil.getLayoutRes("m4399_ope_verify_sms_fragment")), callback);
        setOwnerActivity(activity);
        // Progress dialog.
        progressDialog = new ProgressDialog(activity, ResourceUtil.getStringRes("m4399_ope_loading"));
        // The second constructor argument goes to the image captcha dialog, not to this dialog's
        // own views.
        captchaDialog = new SMSCaptchaDialog(activity, captchaUrl);
    }

    @Override
    public void onClick(View v) {
        // Button ids come from ResourceUtil lookups compared on each click; clicks from any other
        // view are ignored.
        if (v.getId() == ResourceUtil.getIdRes("m4399_sms_verify_code_btn")) {
            onSendCodeClicked();
        } else if (v.getId() == ResourceUtil.getIdRes("m4399_ope_sms_verify_confirm_btn")) {
            onConfirmClicked();
        }
    }

    private void onSendCodeClicked() {
        String phone = phoneInput.getText().toString();
        // Sending needs exactly 11 characters; the LengthFilter already blocks longer input, so
        // this catches numbers that are too short.
        if (phone.length() != PHONE_LENGTH) {
            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_verify_sms_phone_number_err_text"));
            return;
        }

        // The captcha dialog is shown first and then given the number the user typed.
        captchaDialog.show();
        captchaDialog.setPhoneNumber(phone);
    }

    private void onConfirmClicked() {
        String smsCode = codeInput.getText().toString();
        String phone = phoneInput.getText().toString();
        // Checks the same conditions as the watchers and toasts which field is wrong before
        // anything reaches the presenter.
        if (phone.length() != PHONE_LENGTH) {
            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_verify_sms_phone_number_err_text"));
            return;
        }
        if (smsCode.isEmpty()) {
            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_verify_sms_code_err_text"));
            return;
        }

        // The presenter answers synchronously through onVerified, which reports success and closes
        // this dialog.
        presenter.verify(smsCode, phone);
    }

    @Override
    protected void bindContent() {
        super.bindContent();

        phoneInput = findViewById(ResourceUtil.getIdRes("m4399_sms_verify_phone_number"));
        phoneInput.setImeActionLabel(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_action_confirm")), EditorInfo.IME_ACTION_DONE);
        codeInput = findViewById(ResourceUtil.getIdRes("m4399_sms_verify_sms_code"));
        sendCodeButton = findViewById(ResourceUtil.getIdRes("m4399_sms_verify_code_btn"));
        confirmButton = findViewById(ResourceUtil.getIdRes("m4399_ope_sms_verify_confirm_btn"));

        countdownText = findViewById(ResourceUtil.getIdRes("m4399_sms_verify_down_timer_text"));

        presenter = new SmsVerifyPresenter(this);

        // Phone number input.
        InputFilter[] phoneFilter = {new InputFilter.LengthFilter(PHONE_LENGTH)};
        phoneInput.setFilters(phoneFilter);
        // TYPE_CLASS_NUMBER brings up a numeric keyboard, and the length filter above caps the
        // field at 11 characters.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.addTextChangedListener(phoneWatcher);
        // Code input.
        InputFilter[] codeFilter = {new InputFilter.LengthFilter(CODE_LENGTH)};
        codeInput.setFilters(codeFilter);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.addTextChangedListener(codeWatcher);
        codeInput.setImeActionLabel(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_action_done")), EditorInfo.IME_ACTION_DONE);

        // Button.
        sendCodeButton.setOnClickListener(this);
        captchaDialog.setListener(this);
        confirmButton.setOnClickListener(this);

        // Dismiss listener.
        setOnDismissListener(dialog -> {
            countDownTimer.cancel();
            captchaDialog.dismiss();
            codeInput.removeTextChangedListener(codeWatcher);
            phoneInput.removeTextChangedListener(phoneWatcher);
            // Release.
            hideLoading();
        });
    }

    @Override
    public void onCaptchaCancelled() {
        // do nothing.
    }

    @Override
    public void showLoading() {
        // The isShowing checks make repeated show or hide calls no-ops.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onVerified(VerifyParams params) {
        hideLoading();
        // Notify user.
        NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_verify_success"));

        // The callback gets the params before dismiss triggers the cleanup listener.
        callback.onComplete(new Result<>(Result.SUCCESS, params));
        dismiss();
    }

    @Override
    public void showError(String error) {
        NoticeToast.show(error);
    }

    @Override
    public void startCountdown() {
        countdownText.setVisibility(View.VISIBLE);
        sendCodeButton.setVisibility(View.GONE);
        // Resetting the counter and cancelling before start makes a repeated call restart the full
        // 60 seconds rather than run two timers.
        remainingSeconds = COUNTDOWN_SECONDS;
        countDownTimer.cancel();
        countDownTimer.start();
    }
}
