package cn.m4399.operate.recharge.ui.fragment.concrete.confirm;

/**
 * the callback of confirm for the SMS captcha.
 */
public interface CaptchaCallback {

    /**
     * 请求发送验证码
     */
    void onCaptchaSending();

    /**
     * 正在校验验证码
     */
    void onCaptchaVerifying();

    /**
     * 验证码发送失败
     */
    void onSendFailed(boolean savePhone, String errMsg);

    /**
     * 验证码校验失败
     */
    void onValidateFailed(boolean savePhone, int errCode, String errMsg);
}
