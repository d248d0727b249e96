/*
 * Stand-in for the HPay carrier-billing SDK (a billing SDK that can't be had here). No carrier is
 * reached: a payment answers "failed, not paid" unless a test's own call, payNext(true), says the
 * next one is paid.
 */
package com.arcsoft.hpay100;

import android.app.Activity;
import android.content.Context;

public class HPaySdkAPI {

    private static boolean nextPaid;
    private static String lastOrderId;

    /** Test hook: whether the next payment succeeds. */
    public static synchronized void payNext(boolean paid) {
        nextPaid = paid;
    }

    public static synchronized String lastOrderId() {
        return lastOrderId;
    }

    public static void setLogDebug(boolean debug) {
    }

    public static void initHPaySdk(Context context, String merchantId, String appId, String companyName,
                                   String channelId, String servicePhone) {
    }

    public static void setUserInfo(String userId, String phone, String certId) {
    }

    public static void startHPaySdk(Activity activity, int payType, String orderId, String payCode, int priceFen,
                                    String name, HPaySdkCallback callback) {
        boolean paid;
        synchronized (HPaySdkAPI.class) {
            lastOrderId = orderId;
            paid = nextPaid;
            nextPaid = false;
        }
        callback.payResult(paid ? new HPaySdkResult(1, "") : new HPaySdkResult(2, "未支付"));
    }
}
