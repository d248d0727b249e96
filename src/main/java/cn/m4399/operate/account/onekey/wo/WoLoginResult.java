/*
 * Parses the carrier's JSON reply without throwing, using defaults for anything missing.
 */
package cn.m4399.operate.account.onekey.wo;

import org.json.JSONObject;

/**
 * The carrier's answer to a login-token request: its result code and the access code to exchange.
 */
class WoLoginResult {
    long resultCode = -1;
    String resultMsg = "";
    String accessCode = "";

    static WoLoginResult parse(String json) {
        WoLoginResult result = new WoLoginResult();
        try {
            JSONObject object = new JSONObject(json);
            // Stays -1 when the field is absent or the text is not JSON, so -1 marks a reply with
            // no usable answer.
            result.resultCode = object.optLong("resultCode", -1);
            result.resultMsg = object.optString("resultMsg");
            JSONObject data = object.optJSONObject("resultData");
            if (data != null) {
                result.accessCode = data.optString("accessCode");
            }
        } catch (Exception e) {
            // A parse failure keeps resultCode at -1 and puts the exception message, or "null" if
            // there is none, in resultMsg.
            result.resultMsg = String.valueOf(e.getMessage());
        }
        return result;
    }
}
