/*
 * Stand-in for the HPay carrier-billing SDK's result (a billing SDK that can't be had here).
 */
package com.arcsoft.hpay100;

public class HPaySdkResult {

    private final int payStatus;
    private final String failedMsg;

    HPaySdkResult(int payStatus, String failedMsg) {
        this.payStatus = payStatus;
        this.failedMsg = failedMsg;
    }

    /** 1 paid, 2 failed, 3 cancelled. */
    public int getPayStatus() {
        return payStatus;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    /** Whether the order must be queried later; never, here. */
    public boolean getQuery() {
        return false;
    }

    @Override
    public String toString() {
        return "HPaySdkResult[" + payStatus + ", " + failedMsg + "]";
    }
}
