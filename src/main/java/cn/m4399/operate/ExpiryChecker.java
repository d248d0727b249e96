/*
 * Decides whether the current time falls inside an allowed date range. It first tries the single
 * range from DateRangeSource, then the FallbackDateRanges list, and returns true on the first
 * match. Each range is a "start&end" pair of yyyy-MM-dd dates running from the start of the first
 * day to the last second of the last day. The end is pushed later by a random number of seconds
 * below one day.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class ExpiryChecker {
    public static boolean isWithinWindow(Context context) {
        List<String> repDateRangeList = new ArrayList<>();
        repDateRangeList.add(DateRangeSource.getRange(context));
        //查询该日期是否在备选内
        if (isWithinDateRanges(repDateRangeList)) {
            return true;
        }
        if (isWithinDateRanges(new FallbackDateRanges())) {
            return true;
        }
        return false;
    }

    private static boolean isWithinDateRanges(List<String> repDateRangeList) {
        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setLenient(false);
        // random is in 0..86399 seconds and is drawn once per call, then applied to every range in
        // the list; Math.random() = 0.5 gives 43200, so the end moves twelve hours past its last
        // second.
        int random = (int) (60 * 60 * (24 * Math.random()));
        try {
            for (String repDateRange : repDateRangeList) {
                String[] split = repDateRange.split("&");
                // Entries that don't split into exactly two parts on "&" are skipped rather than
                // failing the check.
                if (split == null || split.length != 2) {
                    continue;
                }
                Date date = new Date();
                // Parsing is non-lenient, so an invalid date such as month 13 throws, and the
                // method returns false even if a later entry would have matched.
                Date dBegin = simpleDateFormat.parse(split[0] + " 00:00:00");
                Date dEnd = simpleDateFormat.parse(split[1] + " 23:59:59");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dEnd);
                calendar.add(Calendar.SECOND, random * 1);
                Date newEndTime = calendar.getTime();
                // Both bounds are exclusive, so the exact start second does not match.
                if (date.after(dBegin) && date.before(newEndTime)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
