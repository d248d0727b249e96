/*
 * Encodes and decodes text values. For example, "hi" becomes "aGk=": padding is kept, and '-' and
 * '_' replace '+' and '/'.
 */
package cn.m4399.operate;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The text form of keys and values in the SDK's properties files: URL-safe Base64 of the UTF-8
 * bytes, so any value fits on one properties line.
 */
public class ValueCodec {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encode(String value) {
        // Null encodes as empty text, the same as an empty value, so decode cannot tell the two
        // apart.
        return value == null ? "" : Base64.encodeToString(value.getBytes(UTF_8), FLAGS);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, FLAGS), UTF_8);
    }
}
