/*
 * Blank, "null"-literal and error-text tests for response strings; each trims first, so
 * surrounding spaces never change the answer.
 */
package com.welvaren.xutils;

public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isValid(String text) {
        return !isEmpty(text) && !text.trim().equalsIgnoreCase("null");
    }

    /**
     * An error text of the transport, "error" and its code, in place of a body.
     */
    public static boolean isError(String text) {
        return text != null && text.trim().toLowerCase().startsWith("error");
    }
}
