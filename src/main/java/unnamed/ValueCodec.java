package unnamed;

import android.text.TextUtils;

import java.nio.charset.Charset;

/**
 * Reversible encoding of the stored login values: the UTF-8 bytes in Base64, so that they are not
 * kept as plain text in the key-value table. It hides nothing from anyone who reads this code.
 * null and "" stay as they are.
 */
public class ValueCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return Base64.encode(value.getBytes(UTF8));
    }

    /**
     * A stored value that is not valid Base64 decodes to "".
     */
    public static String decode(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return new String(Base64.decode(value), UTF8);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
