/*
 * Stand-in for the HPay carrier-billing SDK's callback (a billing SDK that can't be had here).
 */
package com.arcsoft.hpay100;

public interface HPaySdkCallback {
    void payResult(HPaySdkResult result);
}
