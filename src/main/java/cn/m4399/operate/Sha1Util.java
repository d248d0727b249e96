/*
 * Computes the lowercase hexadecimal SHA-1 digest of a string's UTF-8 bytes. It returns null when
 * ErrorLogger.isEmpty reports the input empty, or on any exception.
 */
package cn.m4399.operate;

import java.security.MessageDigest;

public final class Sha1Util {

    /**
     * SHA-1算法加密签名。
     *
     * @param src 需要加密的串
     * @return 加密后的串，如果加密失败则返回null。
     */
    public static String sha1(String src) {
        try {
            if (ErrorLogger.isEmpty(src)) {
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(src.getBytes("UTF-8"));
            byte[] encryptBytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < encryptBytes.length; i++) {
                // %02x prints a negative byte as unsigned, e.g. -1 gives ff, so each of the 20
                // bytes adds exactly two characters.
                sb.append(String.format("%02x", encryptBytes[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
