package com.sp.sdk.utils;

import java.util.Calendar;

/**
 * 时间段判断
 */
public class TimeUtils {

    /**
     * 当前时间是否在 [beginTime, endTime) 内, 时间格式 H:mm; 开始晚于结束时表示跨过零点, 如 22:00 至 8:00
     */
    public static boolean isCurrentInTimeScope(String beginTime, String endTime) {
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int begin = toMinutes(beginTime);
        int end = toMinutes(endTime);
        if (begin <= end) {
            return current >= begin && current < end;
        }
        return current >= begin || current < end;
    }

    private static int toMinutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
