/*
 * Stand-in for the Unicom one-key login SDK (a carrier sign-in service that can't be had here). It
 * answers at once, in the SDK's JSON form: with no number set (simNumber) every call fails with
 * 80104, otherwise pre-login gives the masked number and an access code, and the token call gives
 * that access code back for a valid one.
 */
package com.unicom.xiaowo.account.shield;

import android.content.Context;

import org.json.JSONObject;

public class UniAccountHelper {
    /** The phone number of the SIM card the stand-in pretends to have; null for none. */
    public static String simNumber;
    private static final UniAccountHelper instance = new UniAccountHelper();
    private String appKey;

    public static UniAccountHelper getInstance() {
        return instance;
    }

    public void init(Context context, String appKey, String secret) {
        this.appKey = appKey;
    }

    public void setTimeout(int connectTimeout, int readTimeout, int totalTimeout) {
    }

    /**
     * This stub answers at once on the calling thread, while the Unicom SDK calls back later after
     * its network exchange.
     */
    public void getLoginPhone(Context context, ResultListener listener) {
        if (simNumber == null) {
            listener.onResult(answer(80104, "no SIM number", null));
            return;
        }
        listener.onResult(answer(0, "", new String[]{"accessCode", accessCode(), "mobile",
                simNumber.substring(0, 3) + "****" + simNumber.substring(simNumber.length() - 4), "operatorType", "CU"}));
    }

    public void getLoginToken(Context context, String accessCode, ResultListener listener) {
        if (simNumber == null || !accessCode().equals(accessCode)) {
            listener.onResult(answer(80104, "pre-login first", null));
            return;
        }
        listener.onResult(answer(0, "", new String[]{"accessCode", accessCode}));
    }

    private String accessCode() {
        return "cu-" + Integer.toHexString((simNumber + appKey).hashCode());
    }

    private static String answer(long code, String message, String[] data) {
        try {
            JSONObject json = new JSONObject().put("resultCode", code).put("resultMsg", message);
            if (data != null) {
                JSONObject resultData = new JSONObject();
                for (int i = 0; i < data.length; i += 2) {
                    resultData.put(data[i], data[i + 1]);
                }
                json.put("resultData", resultData);
            }
            return json.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
