/*
 * Compares times written as yyyy-MM-dd HH:mm:ss with the current moment, and formats epoch values
 * as text. The comparisons render now in that pattern and parse it back through Timestamp, so both
 * sides have second precision in the default time zone.
 */
package cn.m4399.operate;

import android.content.Context;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static boolean isAfterNow(String time) {
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Milliseconds are dropped, so a time in the current second is neither after nor before
        // now. The result is true only when now is strictly later than the given time; an
        // unparseable time gives false.
        String now = simpleDateFormat.format(new Date());
        Timestamp t2 = Timestamp.valueOf(now);
        Timestamp t1 = parseTimestamp(time);
        return t1 != null && t2.after(t1);
    }

    public static boolean isBeforeNow(String time) {
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // True only when the given time is still strictly ahead of now, at second precision; an
        // unparseable time gives false.
        String now = simpleDateFormat.format(new Date());
        Timestamp t2 = Timestamp.valueOf(now);
        Timestamp t1 = parseTimestamp(time);
        return t1 != null && t2.before(t1);
    }

    public static Timestamp parseTimestamp(String time) {
        Timestamp ts = null;
        // Timestamp.valueOf throws IllegalArgumentException when the format does not match; it is
        // caught and the method returns null.
        try {
            // format of the string must be yyyy-mm-dd hh:mm:ss[.f...]
            ts = Timestamp.valueOf(time);
            ts.getTime();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            ts = null;
        }
        return ts;
    }

    /**
     * Needs both conditions, start already passed and end still ahead; an unparseable bound makes
     * the result false.
     */
    public static boolean isWithin(String start, String end) {
        // real time in: start.before(time) && end.after(time)
        return isAfterNow(start) && isBeforeNow(end);
    }

    /**
     * Takes seconds and multiplies by 1000, unlike formatTime, which takes milliseconds; for
     * example 90 becomes 90000 ms.
     */
    public static String formatDate(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date(timestamp * 1000L);
        return sdf.format(date);
    }

    public static String formatTime(long timestamp, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Date date = new Date(timestamp);
        return sdf.format(date);
    }

    /**
     * Subtracts the seconds since local midnight from the current millis. Example at 01:02:03.456:
     * 3723 seconds are 3,723,000 ms, which leaves midnight plus 456 ms, since the millisecond part
     * is kept. The largest product is 86,399,000, well within int range.
     */
    public static long getDayStartMillis(Context context) {
        Calendar calendar = Calendar.getInstance();
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.clear();
        return System.currentTimeMillis()
                - ((hour * 3600 + minute * 60 + second) * 1000); // Time from 00:00 to now(in mils)
    }
}
