/*
 * Encrypts and decrypts text with AES and turns bytes into lowercase hex. The key is 16 random
 * bytes, made on the first cipher call and stored Base64-encoded through StorageHelper under
 * KEY_NAME. Every later call reads the same stored key. Ciphertext is exchanged as Base64 without
 * line breaks.
 */
package cn.m4399.operate;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密与十六进制文本; 密钥在本机首次使用时随机生成并保存在设置中
 */
final class AesCrypto {
    private static final String KEY_NAME = "key_local_aes";

    /**
     * Each byte becomes two lowercase hex digits. For example, the bytes {0x0A, -1} give "0aff".
     */
    static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff stops a negative byte from being sign-extended. Without it, -1
            // would format as "ffffffff" instead of "ff".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Returns null on any failure, including a null text, and logs the reason. Callers must check
     * for null.
     */
    static String encrypt(String text) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error("AES encrypt failed: %s", e.getMessage());
            return null;
        }
    }

    /**
     * Returns null, rather than throwing, for text that is not valid Base64, a bad pad, or a key
     * that differs from the one used to encrypt.
     */
    static String decrypt(String text) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            Logger.error("AES decrypt failed: %s", e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        String key = StorageHelper.getString(KEY_NAME, "");
        // On the first use the key is created here. If the stored key is lost later, older
        // ciphertext can no longer be decrypted.
        if (key.isEmpty()) {
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            key = Base64.encodeToString(random, Base64.NO_WRAP);
            StorageHelper.putString(KEY_NAME, key);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"));
        return cipher;
    }
}
