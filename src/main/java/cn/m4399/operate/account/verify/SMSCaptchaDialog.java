/*
 * Dialog built in code that works with SmsCaptchaPresenter. The presenter loads image captchas and
 * sends the SMS request, and it calls back into this dialog through the SmsCaptchaView methods.
 * Each show clears the input and loads a new image. Confirm sends the typed code together with the
 * phone set by setPhoneNumber. A sent SMS closes the dialog and starts the listener's countdown. A
 * send error reloads the image, and cancel closes the dialog and tells the listener.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.ResourceUtil;

/**
 * Asks for the image captcha before an SMS code is sent to the phone; a sent code starts the
 * caller's countdown. Tapping the image loads a new one.
 */
class SMSCaptchaDialog extends Dialog implements SmsCaptchaPresenter.SmsCaptchaView {
    private final SmsCaptchaPresenter presenter = new SmsCaptchaPresenter(this);
    private final ImageView image;
    private final EditText codeInput;
    private SmsCaptchaListener listener;
    /**
     * Should be set through setPhoneNumber before confirm is pressed; until then, null is passed
     * to the presenter.
     */
    private String phone;

    SMSCaptchaDialog(Activity activity, String captchaUrl) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        image = new ImageView(activity);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadImageCaptcha("");
            }
        });
        content.addView(image);
        codeInput = new EditText(activity);
        content.addView(codeInput);
        Button confirm = new Button(activity);
        confirm.setText(ResourceUtil.getStringRes("m4399_action_confirm"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendSms(codeInput.getText().toString(), phone, "");
            }
        });
        content.addView(confirm);
        Button cancel = new Button(activity);
        cancel.setText(ResourceUtil.getStringRes("m4399_action_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCaptchaCancelled();
                }
            }
        });
        content.addView(cancel);
        setContentView(content);
    }

    @Override
    public void show() {
        super.show();
        // Clears any code left from an earlier showing.
        codeInput.setText("");
        // Every showing gets a new image captcha.
        presenter.loadImageCaptcha("");
    }

    void setPhoneNumber(String phone) {
        this.phone = phone;
    }

    void setListener(SmsCaptchaListener listener) {
        this.listener = listener;
    }

    @Override
    public void showImage(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    @Override
    public void showPhoneError(String error) {
        // Only shows a toast, and the current image stays, unlike in showError.
        NoticeToast.show(error);
    }

    @Override
    public void showImageError(String error) {
        NoticeToast.show(error);
    }

    @Override
    public void onSmsSent() {
        dismiss();
        if (listener != null) {
            listener.startCountdown();
        }
    }

    @Override
    public void showError(String error) {
        // An empty error shows no toast, but the image is still reloaded so that the next try uses
        // a new captcha.
        if (!TextUtils.isEmpty(error)) {
            NoticeToast.show(error);
        }
        presenter.loadImageCaptcha("");
    }

    interface SmsCaptchaListener {
        void onCaptchaCancelled();

        void startCountdown();
    }
}
