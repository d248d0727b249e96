package cn.m4399.operate;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A helper provides string utilities. Including functions like
 * {@code parseLongOr}, {@code inRange}, ...
 */
public class SettingsStore {

    /**
     * Parse int data
     *
     * @param data    Data to parse
     * @param orValue default value if in exception.
     * @return Parsed data
     */
    public static int parseIntOr(String data, int orValue) {
        // Null input and unparsable text both give orValue. The exception is only printed.
        int result = orValue;
        if (data != null) {
            try {
                result = Integer.parseInt(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean contains(String src, String target) {
        return src != null && target != null && src.indexOf(target) != -1;
    }

    /**
     * Check if content is in given range. Considers two conditions:
     *
     * <ul>
     * <li><b>range == "min-max"</b>: min <= content && content <= max.</li>
     * <li><b>range == "value0[,value1...]"</b>: value0, value1, or any one equals to content in
     * the range.</li>
     * </ul>
     *
     * @param content Content to assert
     * @param range   Range represented in string
     * @return True if in range
     */
    public static boolean inRange(String content, String range) {
        // In the "min-max" form, content that fails to parse counts as 0. For example, "3-7"
        // accepts "5", and "0-9" also accepts "abc".
        boolean result = false;
        if (range == null) return result;

        if (range.indexOf("-") != -1) {
            String[] items = range.split("-");
            int min = parseIntOr(items[0], 0);
            int max = parseIntOr(items[1], 0);
            int mid = parseIntOr(content, 0);
            return (mid >= min && mid <= max);
        }

        // The list form compares whole strings, so "3" does not match "03". Content must not be
        // null here.
        String[] items = range.split(",");
        for (int i = 0; i < items.length; i++) {
            if (content.equals(items[i])) {
                return true;
            }
        }
        return result;
    }

    /**
     * Sep is a regex. Every piece goes through Integer.parseInt, so an empty or non-numeric piece
     * throws. For example, "1,2,3" with "," gives {1, 2, 3}.
     */
    public static int[] splitToInts(String content, String sep) {
        String[] codes = content.split(sep);
        int[] result = new int[codes.length];
        for (int i = 0, length = result.length; i < length; i++) {
            result[i] = Integer.parseInt(codes[i]);
        }
        return result;
    }

    public static String removeMatches(String regexp, String text) {
        return text.replaceAll(regexp, "");
    }

    /**
     * U+3000 (12288) becomes an ASCII space. U+FF01..U+FF5E are shifted down by 65248. For
     * example, 'Ａ' (65313) becomes 'A' (65).
     */
    public static String toHalfWidth(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == 12288) {
                chars[i] = (char) 32;
            } else if (chars[i] > 65280 && chars[i] < 65375) {
                chars[i] = (char) (chars[i] - 65248);
            }
        }
        return new String(chars);
    }

    /**
     * Parse long data
     *
     * @param data    Data to parse
     * @param orValue default value if in exception.
     * @return Parsed data
     */
    public static long parseLongOr(String data, long orValue) {
        long result = orValue;
        if (data != null) {
            try {
                result = Long.parseLong(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Parse double data
     *
     * @param data    Data to parse
     * @param orValue default value if in exception.
     * @return Parsed data
     */
    public static double parseDoubleOr(String data, double orValue) {
        double result = orValue;
        if (data != null) {
            try {
                result = Double.parseDouble(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Start and end are regex fragments, not literals. The lazy group gives the shortest text
     * after the first start, and "." does not cross line breaks. Returns null for empty content or
     * no match.
     */
    public static String extractBetween(String content, String start, String end) {
        Pattern pattern = Pattern
                .compile(new StringBuilder(start).append("(.*?)").append(end).toString());
        if (!isEmpty(content)) {
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /**
     * Returns the index of the smallest value that is not below target, skipping null and empty
     * entries, or -1 if there is none. Unparsable values count as 0. For example, "5" against
     * {"3", "8", "6"} gives 2 (difference 1).
     */
    public static int indexOfClosest(String target, String[] others) {
        Double compared = SettingsStore.parseDoubleOr(target, 0);
        Double diff = -1d;
        int index = -1;
        for (int i = 0, len = others.length; i < len; i++) {
            if (others[i] == null || others[i].length() == 0) {
                continue;
            }
            Double factor = SettingsStore.parseDoubleOr(others[i], 0);
            // A difference of -1 means no candidate has been found yet. Accepted differences are
            // never negative, so this marker cannot clash with a real one.
            if (factor - compared >= 0 && (diff > factor - compared || diff == -1)) {
                diff = factor - compared;
                index = i;
            }
        }
        return index;
    }

    public static SpannableStringBuilder highlight(String keyword, String template, CharacterStyle... styles) {
        String amount = String.format(template, keyword);
        try {
            SpannableStringBuilder sb = new SpannableStringBuilder(amount);
            // If keyword is absent, index is -1 and setSpan throws. The catch then returns the
            // text without styles.
            int index = amount.indexOf(keyword);
            for (CharacterStyle style : styles) {
                sb.setSpan(style, index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            return sb;
        } catch (Exception fallback) {
            return new SpannableStringBuilder(amount);
        }
    }

    public static boolean matchesRegex(String regexp, String text) {
        if (text.matches(regexp)) {
            return true;
        }
        return false;
    }

    /**
     * Non-ASCII characters count twice. For example, "ab中" gives 3 + 1 = 4.
     */
    public static int displayLength(String text) {
        if (text == null) {
            return 0;
        }

        int multi = 0;
        for (char character : text.toString().toCharArray()) {
            // Non-ASCII characters count twice.
            if (character > '\u007F') {
                multi++;
            }
        }
        return text.length() + multi;
    }

}
