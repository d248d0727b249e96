/*
 * Computes MD5 digests of files and strings as lowercase hex text, returning null when no digest
 * can be made, and checks a file against an expected hash.
 */
package cn.m4399.operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static boolean verifyFileMd5(String filePath, String md5) {
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        String fileMd5 = fileMd5(file);
        // The comparison is exact and case-sensitive, so the expected hash must be lowercase hex;
        // a null digest from fileMd5 never matches.
        return md5.equals(fileMd5);
    }

    public static String fileMd5(File file) {
        MessageDigest md = null;
        DigestInputStream dis = null;
        if (file == null || !file.exists() || !file.canRead()) {
            return null;
        }
        // A readable directory passes the check above but fails isFile, leaving md null so toHex
        // returns null.
        if (file.exists() && file.isFile()) {
            try {
                md = MessageDigest.getInstance("MD5");
                dis = new DigestInputStream(new FileInputStream(file), md);
                byte[] buffer = new byte[16384];
                // Reading to the end is the only step needed: the DigestInputStream feeds every
                // byte read into md.
                while (dis.read(buffer) != -1) {
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed read gives no digest
                md = null;
            } catch (Exception e) {
                e.printStackTrace();
                md = null;
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return toHex(md);
    }

    private static String toHex(MessageDigest digest) {
        if (digest == null) {
            return null;
        }
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder();
        for(byte b : bytes){
            int i = b & 0xFF;
            // Pads single-digit values: byte 10 becomes "0a", while byte -1 masks to 255 and
            // becomes "ff". So the 16 digest bytes give 32 characters.
            if (Integer.toHexString(i).length() == 1){
                sb.append("0");
                sb.append(Integer.toHexString(i));
            } else {
                sb.append(Integer.toHexString(i));
            }
        }
        return sb.toString();
    }

    public static String stringMd5(String text) {
        // Null or empty text returns null rather than a digest.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes(Charset.forName("UTF-8")));
            byte[] bytes = digest.digest();
            StringBuilder builder = new StringBuilder();
            int i = bytes.length;
            for (int j = 0; ; j++) {
                if (j >= i) {
                    return builder.toString();
                }
                int k = bytes[j];
                // Same conversion as toHex done by hand: -16 becomes 240 and prints "f0", while 5
                // is padded to "05".
                if (k < 0){
                    k += 256;
                }
                if (k < 16){
                    builder.append("0");
                }
                builder.append(Integer.toHexString(k));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
