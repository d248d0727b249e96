/*
 * Builds a new map of security parameters: the package name, a value from SecurityInfo, two fixed
 * identifier strings, and the "appchannel" entry read from the input map. The method is
 * synchronized, so SecurityInfo.init and getValue run for one caller at a time.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class SecurityParams {
    public static synchronized Map<String, String> buildSecurityParams(Context context, Map<String, String> params) {
        String appChannel = ErrorLogger.getParam(params, "appchannel", "");
        Map<String, String> securityParams = new HashMap<>();
        securityParams.put("AA1", context.getPackageName());
        // init runs on every call, before getValue reads from SecurityInfo.
        SecurityInfo.init();
        securityParams.put("AA2", SecurityInfo.getValue(context));
        securityParams.put("AA3", "APPSecuritySDK-ALIPAY");
        securityParams.put("AA4", "3.2.2-20180331");

        securityParams.put("AA6", appChannel);
        return securityParams;
    }
}
