/*
 * Reads utdid, tid and userId from the config, each defaulting to an empty string, passes them to
 * the tracking client's request, then returns the device id from DeviceIdProvider. The method is
 * synchronized, so concurrent calls run one at a time.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UtdidProvider {

    public synchronized static String collect(Context context, Map<String, String> config) {
        Map<String, String> map = new HashMap<String, String>();

        String utdid = ErrorLogger.getOrDefault(config, "utdid", "");
        String tid = ErrorLogger.getOrDefault(config, "tid", "");
        String userId = ErrorLogger.getOrDefault(config, "userId", "");

        map.put("utdid", utdid);
        map.put("tid", tid);
        map.put("userId", userId);
        TrackingClient.getInstance(context).request(0, map, null);
        return DeviceIdProvider.getDeviceId(context);
    }
}
