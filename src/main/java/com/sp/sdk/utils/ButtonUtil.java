/*
 * Detects repeated taps on the same view id within half a second, using one static record shared
 * by all views.
 */
package com.sp.sdk.utils;

/**
 * 防止按钮连点
 */
public class ButtonUtil {

    private static final long INTERVAL = 500;
    private static long lastClickTime;
    private static int lastViewId;

    /**
     * 同一个控件在 500 毫秒内的再次点击算作连点
     */
    public static boolean isFastDoubleClick(int viewId) {
        long time = System.currentTimeMillis();
        boolean fast = viewId == lastViewId && time - lastClickTime < INTERVAL;
        // Updated even for rejected taps, so tapping one id every 400 ms keeps being reported as
        // fast, while a tap on a different id than the last one always passes.
        lastViewId = viewId;
        lastClickTime = time;
        return fast;
    }
}
