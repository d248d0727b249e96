/*
 * Parses a login JSON response into one object: "result", "msg" and "reqId" come from the top
 * level, and tokens come from an optional "data" object. Success means the parsed code is exactly
 * 0. A missing "result" key defaults to 80101, the same code used when the JSON can't be parsed.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

class CtLoginResult {
    String accessToken;
    String authCode;
    private String expiredTime;
    private String operatorType;
    private long code;
    private String message;
    private String reqId;

    /**
     * Returns a result object even for malformed input. Example: "{}" gives code 80101, message ""
     * and reqId "", and the token fields stay null because "data" is absent.
     */
    static CtLoginResult parse(String json) {
        CtLoginResult result = new CtLoginResult();

        JSONObject object;
        try {
            object = new JSONObject(json);
            result.code = object.optLong("result", 80101);
            result.message = object.optString("msg", "");
            result.reqId = object.optString("reqId");

            JSONObject data = object.optJSONObject("data");
            if (null != data) {
                // The accessToken field is filled from the "accessCode" key, not a key named
                // accessToken.
                result.accessToken = data.optString("accessCode", "");
                result.authCode = data.optString("authCode", "");
                result.expiredTime = data.optString("expiredTime", "");
                result.operatorType = data.optString("operatorType", "");
            }

        } catch (JSONException e) {
            // Malformed JSON is logged, and the result keeps the fields set so far; code is set
            // to 80101, so isSuccess is false.
            result.code = 80101;
            e.printStackTrace();
        }

        return result;
    }

    long getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }

    boolean isSuccess() {
        // Only an explicit result of 0 counts as success, so both the missing-key default and a
        // parse failure read as failure.
        return code == 0L;
    }

    @Override
    public String toString() {
        // The output includes the accessToken and authCode values as well as the code and message.
        return "CtLoginResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", authCode='" + authCode + '\'' +
                ", expiredTime='" + expiredTime + '\'' +
                ", operatorType='" + operatorType + '\'' +
                ", reqId='" + reqId + '\'' +
                '}';
    }
}
