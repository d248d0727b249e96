/*
 * Turns a tracking request into a stats event named after its type, with params sent as JSON; for
 * example, type 3 becomes "device.tracking.3".
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.Map;

/**
 * 设备标识的统计上报, 经 StatsReporter 发出
 */
final class TrackingClient {
    private static TrackingClient instance;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    static synchronized TrackingClient getInstance(Context context) {
        if (instance == null) {
            instance = new TrackingClient();
        }
        return instance;
    }

    void request(int type, Map<String, String> params, Object callback) {
        StatsReporter.report("device.tracking." + type, new org.json.JSONObject(params));
    }
}
