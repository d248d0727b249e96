/*
 * String helpers: a hash built with multiplier 31 and a null-or-empty check.
 */
package cn.m4399.operate;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Matches runs of tab, carriage return or newline characters; plain spaces are not included.
     */
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("([\t\r\n])+");

    /**
     * Uses the same formula as String.hashCode, h = 31h + c, with int overflow wrapping. "ab"
     * gives 97 × 31 + 98 = 3105, an empty string gives 0, and null throws.
     */
    public static int stringHash(String str) {
        int i = 0;
        int hash = 0;
        int next = 0;
        if (str.length() > 0) {
            char[] arrayOfChar = str.toCharArray();
            int j = arrayOfChar.length;
            while (i < j) {
                next = hash * 31 + arrayOfChar[i];
                i += 1;
                hash = next;
            }
        } else {
            next = 0;
        }
        return next;
    }

    public static boolean isNullOrEmpty(String str) {
        boolean bool = false;
        if ((str == null) || (str.length() <= 0)) {
            bool = true;
        }
        return bool;
    }

}
