/*
 * Parsed pre-login answer from the Unicom SDK's JSON string, with a five-minute freshness window.
 * parse copies code and message, then the fields inside resultData, and stamps an expiry time.
 * isValid needs both code 0 and an unexpired stamp.
 */
package cn.m4399.operate.account.onekey.wo;

import org.json.JSONException;
import org.json.JSONObject;

class WoPreLoginStatus {
    /**
     * 300000 ms, so an answer stays reusable for five minutes after parsing.
     */
    private static final int CACHE_DURATION_MS = 300000;
    /**
     * Kept when the string is not valid JSON; expireTime then stays 0, so the status is never
     * valid.
     */
    long resultCode = 80104;
    String resultMsg;
    String accessCode;
    String mobile;
    private String traceId;
    String operatorType;
    private long expireTime;

    private WoPreLoginStatus() {

    }

    @Override
    public String toString() {
        return "WoPreLoginStatus{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", accessCode='" + accessCode + '\'' +
                ", mobile='" + mobile + '\'' +
                ", traceId='" + traceId + '\'' +
                ", operatorType='" + operatorType + '\'' +
                '}';
    }

    boolean isValid() {
        return resultCode == 0 && System.currentTimeMillis() < expireTime;
    }

    static WoPreLoginStatus parse(String result) {
        WoPreLoginStatus status = new WoPreLoginStatus();
        try {
            JSONObject data = new JSONObject(result);
            // optLong yields 0 when the key is absent, and 0 is the success code isValid checks.
            status.resultCode = data.optLong("resultCode");
            status.resultMsg = data.optString("resultMsg");
            JSONObject resultData = data.optJSONObject("resultData");
            // Without resultData the access code, mobile and operator stay null.
            if (resultData != null) {
                status.accessCode = resultData.optString("accessCode");
                status.mobile = resultData.optString("mobile");
                status.traceId = resultData.optString("traceId");
                status.operatorType = resultData.optString("operatorType");
            }
            // The window starts at parse time, not at the SDK request time.
            status.expireTime = System.currentTimeMillis() + CACHE_DURATION_MS;
        } catch (JSONException exception) {
            exception.printStackTrace();
            // The parse error message becomes the result message passed to listeners.
            status.resultMsg = exception.getMessage();
        }
        return status;
    }
}
