/*
 * Encodes bytes to Base64 and decodes them back, without line breaks, by calling
 * android.util.Base64.
 */
package cn.m4399.operate;

import android.util.Base64;

/**
 * 不换行的 Base64 文本
 */
final class Base642 {

    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
