/*
 * Static helpers for request parameters and stored values: MD5 hex signs, random alphanumeric
 * padding, the SIM operator, a hash of the build fingerprint, and a string cipher. sign, hash and
 * getBkHash all run through the byte MD5 routine. encrypt and decrypt share cipher, which builds
 * its key from the key text, so only the same key text opens what it wrote.
 */
package com.welvaren.tempaccount.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signs (MD5, lower-case hex) and the cipher of the locally stored keys (AES under the MD5
 * of the given key, Base64 text).
 */
public class SignUtil {
    private static final String PADDING_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String sign(String text) {
        // The platform default charset is used in both directions; the hex digits are ASCII, so
        // they come back unchanged. A digest failure gives the empty string.
        return new String(sign(text.getBytes()));
    }

    public static byte[] sign(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so each byte becomes
                // exactly two digits (byte -1 gives ff), and the 16 digest bytes give 32
                // characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().getBytes();
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static String hash(String text) {
        return sign(text);
    }

    public static String getOperator(Context context) {
        try {
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            return operator == null ? "" : operator;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getBkHash() {
        return hash(String.valueOf(Build.FINGERPRINT));
    }

    public static String padding(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits; a length of 0 or
            // less gives an empty string.
            text.append(PADDING_CHARS.charAt(random.nextInt(PADDING_CHARS.length())));
        }
        return text.toString();
    }

    public static String encrypt(String data, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null when the text was not written with this key.
     */
    public static String decrypt(String data, String key) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // MD5 always yields 16 bytes, so the cipher is AES-128 whatever the length of the key
        // text.
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
        return cipher;
    }
}
