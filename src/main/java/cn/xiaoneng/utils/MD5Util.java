/*
 * Hashes a string to lowercase hex MD5 for use as a cache file name; a null input is hashed as the
 * empty string.
 */
package cn.xiaoneng.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要（小写十六进制），用于本地缓存文件名
 */
public class MD5Util {

    private MD5Util() {
    }

    public static String encode(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the fallback is the decimal `hashCode` string. This
            // keeps names deterministic but gives fewer distinct values.
            return String.valueOf(text.hashCode());
        }
    }
}
