/*
 * Encrypts a string to Base64 text, or decrypts Base64 text back to a string, with DES, using
 * key.getBytes() as the raw key. crypt does both, chosen by the Cipher mode, and returns null on
 * any exception.
 */
package cn.m4399.operate;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class DesCipher2 {
    /**
     * 加密
     *
     * @param data 明文
     * @param key 密钥
     * @return 加密后字符串
     */
    private static String encrypt(String data, String key) {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * 解密
     *
     * @param data 密文, Base64 string encoded.
     * @param key 密钥
     * @return 解密后字符串
     */
    private static String decrypt(String data, String key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    public static String crypt(int type, String data, String key) {
        try {
            // The key bytes use the platform default charset, and the plain "DES" transformation
            // leaves mode and padding to the provider's default.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(type, secretKey);

            byte[] vec =
                    cipher.doFinal(
                            type == Cipher.DECRYPT_MODE
                                    ? Base642.decode(data)
                                    : data.getBytes("UTF-8"));

            // Decrypted bytes become a String in the platform default charset, while encryption
            // reads the plaintext as UTF-8.
            return type == Cipher.DECRYPT_MODE ? new String(vec) : Base642.encode(vec);
        } catch (Exception ignored) {
        }

        return null;
    }
}
