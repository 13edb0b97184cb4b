package unnamed;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口返回的 data 字段解密：data 为 Base64 文本，AES/CBC/PKCS5Padding，key 与 iv 取其 UTF-8 字节
 * （AES 要求 16、24 或 32 字节的 key，16 字节的 iv）。
 */
public class CryptoUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 把 data 解密为明文；输入为空、key/iv 不合规或解密失败时返回 ""，调用方据此得到空的 data 对象。
     */
    public static String decrypt(String value, String key, String iv) {
        if (value == null || value.length() == 0 || key == null || iv == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(UTF_8)));
            return new String(cipher.doFinal(Base64.decode(value)), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 原应用在这里把本地库给出的 key 还原为真正的密钥。本项目不还原任何隐藏的密钥：此方法原样返回
     * 输入，本地库的替身（stubs/jni）直接给出可用的 key。
     */
    public static String decodeKey(String key) {
        return key;
    }
}
