/*
 * Stand-in for the anti-fraud device-id SDK that the operate centre wraps (an outside SDK that
 * can't be had here): it issues no id, so the device info carries none.
 */
package cn.m4399.operate;

class SmAntiFraudHelper {

    void init() {
    }

    String getDeviceId() {
        return "";
    }
}
