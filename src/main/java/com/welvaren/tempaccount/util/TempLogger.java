/*
 * Wraps android.util.Log for the SDK. logInfo writes only after setEnabled(true). logDebug writes
 * only when the class's simple name is "SLog", and then builds its tag from the calling frame's
 * file, method and line. Every line of a message gets the "[tempuser] " prefix.
 */
package com.welvaren.tempaccount.util;

import android.text.TextUtils;
import android.util.Log;

public class TempLogger {
    private static final String TAG_TEMPUSER = "[tempuser] ";
    private static boolean debugEnabled = false;

    private static String formatLocation(StackTraceElement frame, String prefix) {
        if (frame == null) {
            return prefix + "[无栈信息]";
        }
        String fileName = frame.getFileName();
        int dotIndex = fileName.lastIndexOf(".");
        String cleanName = fileName.substring(0, dotIndex);
        String methodName = frame.getMethodName();
        int lineNumber = frame.getLineNumber();
        String location = String.format("%s[%s:%d]", cleanName, methodName, lineNumber);
        // With a prefix P the result is "P>>Foo[run:12]". Both callers pass null, so they get the
        // bare location.
        return TextUtils.isEmpty(prefix) ? location : prefix + ">>" + location;
    }

    public static void logDebug(String message) {
        if (!isTempLoggerCaller()) {
            return;
        }
        StackTraceElement caller = getCallerElement();
        String location = formatLocation(caller, null);
        String content = formatMessage(message);
        Log.d(location, content);
    }

    public static void setEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    // True only while this class still carries the name "SLog".
    private static boolean isTempLoggerCaller() {
        String simpleName = TempLogger.class.getSimpleName();
        return "SLog".equals(simpleName);
    }

    private static StackTraceElement getCallerElement() {
        Thread current = Thread.currentThread();
        StackTraceElement[] stackTrace = current.getStackTrace();
        // Takes a fixed index into the stack, so it must be called directly from logDebug or
        // logInfo for the location to point at their caller.
        return stackTrace[4];
    }

    public static void logInfo(String message) {
        if (!debugEnabled) {
            return;
        }
        String tag;
        if (isTempLoggerCaller()) {
            StackTraceElement caller = getCallerElement();
            tag = formatLocation(caller, null);
        } else if (TextUtils.isEmpty(TAG_TEMPUSER)) {
            tag = "Ssjj";
        } else {
            tag = TAG_TEMPUSER;
        }
        String content = formatMessage(message);
        Log.i(tag, content);
    }

    private static String formatMessage(String message) {
        // A null message is logged as "[tempuser] null".
        if (message == null) {
            message = "null";
        } else if (!TextUtils.isEmpty(TAG_TEMPUSER)) {
            String prefix = TAG_TEMPUSER;
            String newline = "\n" + prefix;
            // Example: "a\nb" becomes "[tempuser] a\n[tempuser] b", so each logcat line carries
            // the prefix.
            message = message.replace("\n", newline);
        }
        return TAG_TEMPUSER + message;
    }
}
