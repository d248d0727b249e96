/*
 * Parses the verify part of a login answer, with its phone, for CaptchaVerifier.
 */
package cn.m4399.operate.account.verify;

import org.json.JSONObject;

/**
 * The verification a login answer asks for, and the phone number it is bound to.
 */
public class VerifyModel {
    VerifyInfo info;
    String phone;

    public void parse(JSONObject data, String message) {
        info = new VerifyInfo();
        JSONObject verify = data.optJSONObject("verify");
        // Without a verify object, type stays 0 and id and extra stay null; message and phone are
        // still set.
        if (verify != null) {
            info.type = verify.optInt("type");
            info.id = verify.optString("id");
            info.extra = verify.optString("extra");
        }
        info.message = message;
        phone = data.optString("phone");
    }
}
