/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, building a fresh
 * Cipher for each call. Errors are printed and reported as a null return.
 */
package com.sp.sdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding, 密文为 Base64
 */
public class AESEncryptor {

    public static String encrypt(String key, String iv, String plain) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The parameter order is key, ciphertext, IV, unlike encrypt's key, IV, plaintext.
     */
    public static String decrypt(String key, String encrypted, String iv) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are the UTF-8 bytes of the given strings. The key must come to 16, 24 or 32
        // bytes and the IV to 16, or init throws and the caller returns null.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}
