/*
 * Parses a pre-login JSON response into a result code, message, access code and expiry, and
 * decides whether that result can still be used.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CtPreLoginStatus {

    /**
     * 80104 is kept when the text cannot be parsed or has no result field, and getErrorMessage
     * maps it to the not-pre-login text.
     */
    long code = 80104;
    private String message;
    private String accessCode;
    private long expiredTime;
    String operatorType;

    /**
     * 这里目前只解析了 data 中的 accessCode、expiredTime、operatorType 字段
     */
    static CtPreLoginStatus parse(String data) {
        CtPreLoginStatus status = new CtPreLoginStatus();
        try {
            JSONObject json = new JSONObject(data);
            status.code = json.optLong("result", 80104);
            status.message = json.optString("msg", "");
            // For -10008 the server message is replaced by the local over-limit text.
            if(status.code == -10008) {
                status.message = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_login_error_over_limit"));
            }
            JSONObject dataObj = json.optJSONObject("data");
            if(dataObj != null) {
                status.accessCode = dataObj.optString("accessCode");
                status.expiredTime = dataObj.optLong("expiredTime");
                status.operatorType = dataObj.optString("operatorType");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return status;
    }

    String getErrorMessage() {
        if(!TextUtils.isEmpty(message)) {
            return message;
        }
        else {
            // Reached only with an empty or null message, for example after a parse failure; any
            // other code without a message ends as the fixed fallback below.
            if(code == 80104) {
                return ResourceUtil.getStringValue(ResourceUtil.getStringRes("ct_account_error_not_pre_login"));
            }
        }

        return "Unknown error";
    }

    @Override
    public String toString() {
        return "CtPreLoginStatus{" +
               "code=" + code +
               ", message='" + message + '\'' +
               ", accessCode='" + accessCode + '\'' +
               ", expiredTime=" + expiredTime +
               '}';
    }

    boolean isValid() {
        long now = System.currentTimeMillis();
        // expiredTime is compared with the clock in milliseconds; it stays 0 when data is missing,
        // so such a status is never valid.
        if(code == 0 && now < expiredTime) {
            return true;
        }
        return false;
    }
}
