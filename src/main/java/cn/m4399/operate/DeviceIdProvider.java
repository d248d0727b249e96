/*
 * Returns the device id that NetworkProvider gives; the context argument is not used.
 */
package cn.m4399.operate;

import android.content.Context;

/**
 * 设备标识 (Android ID, 见 NetworkProvider)
 */
final class DeviceIdProvider {

    static String getDeviceId(Context context) {
        return NetworkProvider.getDeviceId();
    }
}
