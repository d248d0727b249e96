/*
 * Wraps AesCrypto for string encryption and decryption, and turns raw bytes into Base643 output
 * rendered as hex text.
 */
package cn.m4399.operate;

/**
 * 编解码与加解密工具
 */
public class CryptoHelper {

    public String encodeBytes(final byte[] data) {
        return AesCrypto.bytesToHex(Base643.encode(data, 2));
    }

    public String decryptString(final String segment) {
        return AesCrypto.decrypt(segment);
    }

    public String encryptString(final String segment) {
        return AesCrypto.encrypt(segment);
    }
}
