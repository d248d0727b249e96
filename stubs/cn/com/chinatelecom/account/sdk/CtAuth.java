/*
 * Stand-in for the China Telecom one-key login SDK (a carrier sign-in service that can't be had
 * here). It shows no page and answers at once in the SDK's JSON form: with no number set
 * (simNumber) pre-login fails with 80104; otherwise pre-login gives an access code valid for five
 * minutes and the authorisation page is passed with that access code and an auth code.
 */
package cn.com.chinatelecom.account.sdk;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class CtAuth {
    /** The phone number of the SIM card the stand-in pretends to have; null for none. */
    public static String simNumber;
    private static final CtAuth instance = new CtAuth();
    private String appId;

    public static CtAuth getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appSecret, boolean debug) {
        this.appId = appId;
    }

    public void requestPreLogin(Object setting, ResultListener listener) {
        if (simNumber == null) {
            listener.onResult(answer(80104, "no SIM number", null));
            return;
        }
        listener.onResult(answer(0, "", new String[]{"accessCode", accessCode(),
                "expiredTime", String.valueOf(System.currentTimeMillis() + 5 * 60 * 1000), "operatorType", "CT"}));
    }

    public void openAuthActivity(Activity activity, AuthPageConfig pageConfig, AuthViewConfig viewConfig, ResultListener listener) {
        if (simNumber == null) {
            listener.onResult(answer(80104, "pre-login first", null));
            return;
        }
        listener.onResult(answer(0, "", new String[]{"accessCode", accessCode(),
                "authCode", "auth-" + accessCode(), "operatorType", "CT"}));
    }

    public void finishAuthActivity() {
    }

    private String accessCode() {
        return "ct-" + Integer.toHexString((simNumber + appId).hashCode());
    }

    private static String answer(long code, String message, String[] data) {
        try {
            JSONObject json = new JSONObject().put("result", code).put("msg", message);
            if (data != null) {
                JSONObject content = new JSONObject();
                for (int i = 0; i < data.length; i += 2) {
                    content.put(data[i], data[i + 1]);
                }
                json.put("data", content);
            }
            return json.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
