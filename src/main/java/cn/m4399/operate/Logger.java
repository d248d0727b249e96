package cn.m4399.operate;

import android.util.Log;

import java.util.Locale;

/**
 * Print log to logcat.
 */
public class Logger {
    private static int level;
    private static String tag;

    private static boolean enabled;

    /**
     * Check if log has been enabled.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Must run before any other logging call, because it sets the tag. Logging is on when the
     * upper-cased tag is set to VERBOSE on the device, or when std is "debug" in any letter case.
     */
    static void init(String fatal, String std) {
        // Enabled in debug mode, otherwise to see the level of logs through the following command:
        // [adb shell setprop log.tag.xxx VERBOSE]
        enabled = Log.isLoggable(tag = fatal.toUpperCase(), Log.VERBOSE) || "debug".equalsIgnoreCase(std);
    }

    static void configureLevel(boolean fatal) {
        if (fatal) {
            level = Log.DEBUG;
        } else {
            // The result depends on enabled, so call init before this.
            level = enabled ? Log.VERBOSE : Log.INFO;
        }
    }

    /**
     * Print error mark in the log, usually used to mark that several messages are grouped together.
     */
    public static void errorObject(Object obj) {
        String info = obj == null ? "null" : String.valueOf(obj);
        Log.e(Logger.tag, format("%s", info));
    }

    private static String format(String format, Object... args) {
        // Always formats, so a message holding a literal '%' fails here unless it is escaped as
        // "%%".
        if (args != null) {
            format = String.format(Locale.US, format, args);
        }
        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();

        String caller = "<unknown>";
        // Starts at 2 to skip this method and the public Logger method that called it.
        for (int i = 2; i < trace.length; i++) {
            // getClass() gives the class of the stack element itself, never Logger, so the first
            // frame at index 2 or later is always taken.
            Class<?> clazz = trace[i].getClass();
            if (!clazz.equals(Logger.class)) {
                String callerClazzName = trace[i].getClassName();
                // Keeps only the simple class name, so "a.b.Outer$Inner" becomes "Inner".
                callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf('.') + 1);
                callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf('$') + 1);

                caller = callerClazzName + "." + trace[i].getMethodName();
                break;
            }
        }

        return String.format(Locale.US,"[%d] %s: %s",
                Thread.currentThread().getId(), caller, format);
    }


    /**
     * Print error level logs to logcat. It only work when debug mode is on.
     */
    public static void verbose(String format, Object... args) {
        if (enabled) {
            Log.e(tag, format(format, args));
        }
    }

    /**
     * Print error level logs to logcat. It works in release mode now.
     */
    public static void error(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    /**
     * Print error level logs to logcat when the level allows debug output.
     */
    public static void debug(String format, Object... args) {
        // Log levels rise from VERBOSE to DEBUG, so this passes when the level is VERBOSE or DEBUG
        // and is blocked when it is INFO.
        if (level <= Log.DEBUG) {
            Log.e(tag, format(format, args));
        }
    }

    /**
     * What a terrible failure. Assert for something run into a logic error.
     */
    public static void wtf(String format, Object... args) {
        Log.wtf(tag, format(format, args));
    }

    /**
     * Log error caused by exception with a formatted string.
     */
    public static void exception(Throwable error, String format, Object... args) {
        Log.e(tag, format(format, args), error);
    }

    /**
     * What a terrible failure. Assert to log error info.
     */
    public static void wtfException(Throwable error, String format, Object... args) {
        Log.wtf(tag, format(format, args), error);
    }

    /**
     * Log the object text when the level allows debug output.
     */
    public static void debugObject(Object info) {
        if (level <= Log.DEBUG) {
            String text = info == null ? "null" : info.toString();
            Log.e(tag, format("%s", text));
        }
    }

    /**
     * Log the object text. It only works when debug mode is on.
     */
    public static void verboseObject(Object info) {
        if (enabled) {
            String text = info == null ? "null" : info.toString();
            Log.e(tag, format("%s", text));
        }
    }

    /**
     * Print error level logs, always printed.
     */
    public static void print(String format, Object... args) {
        Log.e(tag, format(format, args));
    }
}
