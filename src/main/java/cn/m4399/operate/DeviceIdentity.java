/*
 * Reads the device and subscriber ids. A new instance is made on each getInstance call, holding
 * the system TelephonyManager.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM 卡与设备的标识; 没有权限或读取失败时为空串
 */
final class DeviceIdentity {
    private final TelephonyManager telephony;

    private DeviceIdentity(Context context) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    static DeviceIdentity getInstance(Context context) {
        return new DeviceIdentity(context);
    }

    String getSubscriberId() {
        // The subscriber id comes from NetworkProvider, not from the TelephonyManager held here.
        return NetworkProvider.getImsi();
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    String getDeviceId() {
        try {
            // A missing permission throws SecurityException, and a null manager throws
            // NullPointerException. The catch turns both into "".
            String id = telephony.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
