/*
 * Turns an entered phone number and SMS code into params tagged with type "1" and hands them
 * straight back to the view.
 */
package cn.m4399.operate.account.verify;

class SmsVerifyPresenter {
    private static final String SMS_TYPE = "1";
    private final SmsVerifyView smsView;

    SmsVerifyPresenter(SmsVerifyView view) {
        this.smsView = view;
    }

    /**
     * Calls onVerified synchronously without any request, so showLoading and hideLoading are not
     * used here.
     */
    void verify(String smsCode, String phone) {
        smsView.onVerified(new VerifyParams()
                .add("phone", phone)
                .add("sms_code", smsCode)
                .add("type", SMS_TYPE));
    }

    public interface SmsVerifyView {
        void showLoading();
        void hideLoading();
        void onVerified(VerifyParams params);
        void showError(String error);
    }
}
