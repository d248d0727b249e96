/*
 * Stand-in for the Alipay SDK's pay task (a billing SDK that can't be had here; the class carries
 * the obfuscated name the game code uses). No Alipay app or server is reached: every payment
 * answers "cancelled" (unpaid) unless a test's own call, payNext(true), says the next one is paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class d {

    private static boolean nextPaid;
    private static String lastOrderInfo;

    /**
     * The activity is ignored here, while the SDK's own pay task uses it to show Alipay's pay
     * screen.
     */
    public d(Activity activity) {
    }

    /** Test hook: whether the next payment succeeds. */
    public static synchronized void payNext(boolean paid) {
        nextPaid = paid;
    }

    /** The order string of the latest payment. */
    public static synchronized String lastOrderInfo() {
        return lastOrderInfo;
    }

    /** SDK version. */
    public String f() {
        return "stand-in";
    }

    /** Pays the order; the answer is "resultStatus={code};memo={text};result={...}". */
    public String b(String orderInfo, boolean showLoading) {
        n result;
        synchronized (d.class) {
            lastOrderInfo = orderInfo;
            result = nextPaid ? n.SUCCEEDED : n.CANCELED;
            nextPaid = false;
        }
        return "resultStatus={" + result.a + "};memo={" + result.b + "};result={" + (result == n.SUCCEEDED ? orderInfo : "") + "}";
    }
}
