/*
 * Serializes the verification parameters to JSON text once, at construction, so later changes to
 * them are not reflected.
 */
package cn.m4399.operate.account.verify;

import org.json.JSONObject;

/**
 * A passed verification: its parameters as the "captcha" value of the login retry.
 */
public class CaptchaResult {
    private final String captcha;

    CaptchaResult(VerifyParams params) {
        this.captcha = new JSONObject(params).toString();
    }

    public String getCaptcha() {
        return captcha;
    }
}
