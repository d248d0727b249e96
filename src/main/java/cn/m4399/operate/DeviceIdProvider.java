package cn.m4399.operate;

import android.content.Context;

/**
 * 设备标识
 */
final class DeviceIdProvider {

    static String getDeviceId(Context context) {
        return SecurityInfo.getValue(context);
    }
}
