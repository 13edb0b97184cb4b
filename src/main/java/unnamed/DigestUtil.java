/*
 * Hashes text with MD5 and builds the hex string by hand, two digits per byte.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名的摘要：UTF-8 文本的 MD5，32 位小写十六进制。
 */
public class DigestUtil {

    public static String digest(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // High nibble then low nibble, each masked to 0–15 so negative bytes stay in
                // range: byte 0xA3 (-93) gives a then 3.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns an empty string when MD5 or UTF-8 is unavailable; text must not be null.
            return "";
        }
    }
}
