/*
 * Converts between bytes and standard Base64 text, using the "+/" alphabet and "=" padding. encode
 * packs each three input bytes into a 24-bit value and emits four 6-bit alphabet characters, then
 * pads a one- or two-byte tail. decodeInto reverses this one four-character group at a time, maps
 * characters through decodeChar, and stops at the first padded group.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64
{
    /**
     * The index is the 6-bit value: 0-25 upper case, 26-51 lower case, 52-61 digits, 62 '+', 63
     * '/'.
     */
    private static final char[]   ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
                    .toCharArray();

    public static String encode(byte[] b)
    {
        return encode(b, 0, b.length, null).toString();
    }

    /**
     * Appends the encoding of len bytes starting at off to sb, allocating sb when null, and
     * returns it. For example, bytes 0x4D 0x61 0x6E give v = 0x4D616E, which splits into 19, 22, 5
     * and 46, producing "TWFu".
     */
    public static StringBuffer encode(byte[] out, int off, int len, StringBuffer sb)
    {
        int     v;

        if(sb == null)
            sb = new StringBuffer((out.length * 3) / 2);

        int     i = off;

        // limit is the last index where a full three-byte group still fits. The inner loop pauses
        // after 14 groups, but nothing is written between passes, so the output is one unbroken
        // line.
        for(int limit = off + len - 3, b0, b1, b2;
            i <= limit;)
        {
            for(int j = 0;
                j < 14 && i <= limit;
                j++, i += 3)
            {
                b0 = out[i] & 0xFF;
                b1 = out[i + 1] & 0xFF;
                b2 = out[i + 2] & 0xFF;
                v = (b0 << 16) | (b1 << 8) | b2;
                sb.append(ALPHABET[(v >> 18) & 0x3F]);
                sb.append(ALPHABET[(v >> 12) & 0x3F]);
                sb.append(ALPHABET[(v >> 6) & 0x3F]);
                sb.append(ALPHABET[v & 0x3F]);
            }
        }

        // encode the remaining one or two bytes with padding
        {
            int     end = off + len;

            // With len 5 the main loop stops at i = off+3 = end-2, so two bytes remain and one '='
            // is added. With len 4 it stops at end-1 and "==" is added. A multiple of three leaves
            // i == end and adds nothing.
            if(i == end - 2)
            {
                v = (out[i++] & 0xFF) << 16;
                v += (out[i++] & 0xFF) << 8;
                sb.append(ALPHABET[(v >> 18) & 0x3F]);
                sb.append(ALPHABET[(v >> 12) & 0x3F]);
                sb.append(ALPHABET[(v >> 6) & 0x3F]);
                sb.append("=");
            }
            else if(i == end - 1)
            {
                v = (out[i++] & 0xFF) << 16;
                sb.append(ALPHABET[(v >> 18) & 0x3F]);
                sb.append(ALPHABET[(v >> 12) & 0x3F]);
                sb.append("==");
            }
        }

        return sb;
    }


    /**
     * '=' maps to 0 so padding contributes no bits; any other character outside the alphabet
     * throws RuntimeException.
     */
    static int decodeChar(char c)
    {
        if(c >= 'A' && c <= 'Z')
            return c - 'A';
        else if(c >= 'a' && c <= 'z')
            return c - 'a' + 26;
        else if(c >= '0' && c <= '9')
            return c - '0' + 26 + 26;
        else
            switch(c)
            {

                case '+':
                return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
    }

    /**
     * Collects decodeInto's output in memory; the catch turns the declared IOException into an
     * unchecked exception.
     */
    public static byte[] decode(String s)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            decodeInto(s, bos);
        }
        catch(IOException e)
        {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        return decodedBytes;
    }

    public static void decodeInto(String s,
                                  OutputStream bos
    )
            throws IOException
    {
        int len = s.length();
        for(int i = 0; ; )
        {
            // Characters at or below ' ', such as spaces, tabs and line breaks, are skipped only
            // before a group. Inside a group, each of the four characters must be in the alphabet
            // or be '='.
            while(i < len && s.charAt(i) <= ' ')
            {
                i++;
            }
            if(i == len)
            {
                break;
            }
            // Reads four characters from i. For example, "TQ==" gives (19<<18)+(16<<12) =
            // 0x4D0000, whose top byte 0x4D is written before the '=' at i+2 ends decoding.
            int tri =
                    (decodeChar(s.charAt(i)) << 18)
                            +
                            (decodeChar(s.charAt(i + 1)) << 12)
                            +
                            (decodeChar(s.charAt(i + 2)) << 6)
                            +
                            (decodeChar(s.charAt(i + 3)));

            bos.write((tri >> 16) & 255);
            // A '=' in the third position means the group held one byte, and in the fourth
            // position two bytes. Either case stops the loop, so any text after a padded group is
            // ignored.
            if(s.charAt(i + 2) == '=')
            {
                break;
            }
            bos.write((tri >> 8) & 255);
            if(s.charAt(i + 3) == '=')
            {
                break;
            }
            bos.write(tri & 255);

            i += 4;
        }
    }
}
