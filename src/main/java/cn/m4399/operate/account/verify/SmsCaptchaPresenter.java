/*
 * Handles the image captcha that guards sending an SMS code. loadImageCaptcha posts the device
 * property, keeps the returned captcha id and shows the decoded image. sendSms first rejects an
 * empty image code, then posts the device, captcha id, typed code and phone number. Both requests
 * treat code 200 as success, and the captcha id from the last load ties the two calls together.
 */
package cn.m4399.operate.account.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ServerEnv;
import cn.m4399.operate.support.network.RequestBuilder;

import org.json.JSONObject;

class SmsCaptchaPresenter {
    private final SmsCaptchaView view;
    /**
     * Empty message passed to showError both for a missing image code and for unexpected SMS
     * replies, leaving the view to decide what to display.
     */
    private static final String EMPTY_TEXT = "";
    private static final String SEND_SMS_URL = "https://m.4399api.com/openapiv2/oauth-smPhoneSms.html";
    /**
     * Null until an image loads. sendSms sends whatever is stored, so the typed code is checked
     * against the image loaded last.
     */
    private String captchaId;

    SmsCaptchaPresenter(SmsCaptchaView view) {
        this.view = view;
    }

    void loadImageCaptcha(String device) {
        RequestBuilder.post().setUrl(ServerEnv.CAPTCHA_URL)
                .addBodyParam("device", OperateContext.getInstance().getDeviceProperty(device))
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onComplete(Result<RedDotResponse> result) {
                        // Any code other than 200 keeps the previous captcha id and only reports
                        // the message through showImageError.
                        if (result.getCode() != 200) {
                            view.showImageError(result.getMessage());
                            return;
                        }

                        JSONObject data = result.getData().getJson();
                        captchaId = data.optString("captcha_id");
                        byte[] suffix = Base64.decode(data.optString("image"), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(suffix, 0, suffix.length);
                        view.showImage(bitmap);
                    }
                });
    }

    void sendSms(String imageCode, String phone, String device) {
        // A null or empty image code returns before any request is built, so nothing is sent.
        if (imageCode == null || imageCode.isEmpty()) {
            view.showError(EMPTY_TEXT);
            return;
        }

        RequestBuilder.post().setUrl(SEND_SMS_URL)
                .addBodyParam("device", OperateContext.getInstance().getDeviceProperty(device))
                .addBodyParam("captcha_id", captchaId)
                .addBodyParam("captcha_code", imageCode)
                .addBodyParam("phone", phone)
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onComplete(Result<RedDotResponse> result) {
                        switch (result.getCode()) {
                            case 200:
                                view.onSmsSent();
                                break;
                            // 10211 is the only code given a specific message, the localized
                            // phone-number error. Anything else, including failed requests, goes
                            // to showError with empty text.
                            case 10211:
                                // Phone number error.
                                view.showPhoneError(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_verify_sms_phone_number_err_text")));
                                break;
                            default:
                                view.showError(EMPTY_TEXT);
                                break;
                        }
                    }
                });
    }

    public interface SmsCaptchaView {
        /**
         * Show drawable captcha image.
         *
         * @param bitmap image.
         */
        void showImage(Bitmap bitmap);
        /**
         * Phone number is error.
         */
        void showPhoneError(String error);
        /**
         * Show image captcha error.
         */
        void showImageError(String error);
        /**
         * Sms sent.
         */
        void onSmsSent();
        void showError(String error);
    }
}
