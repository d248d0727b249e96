/*
 * Returns the Base64 encoding as bytes, with the caller's flags.
 */
package cn.m4399.operate;

import android.util.Base64;

/**
 * Base64 编码 (flags 同 android.util.Base64)
 */
final class Base643 {

    static byte[] encode(byte[] data, int flags) {
        return Base64.encode(data, flags);
    }
}
