/*
 * Converts text to lowercase pinyin by joining the table lookup of each character of the trimmed
 * text. It also checks that a string is only ASCII letters, which an empty string fails.
 */
package unnamed;

import java.util.regex.Pattern;

public class PinyinUtils {

    public static String toPinyin(String text) {
        char[] chars = text.trim().toCharArray();
        String pinyin = "";
        for (int j = 0; j < chars.length; j++) {
            pinyin += PinyinTable.getPinyin(chars[j]);
        }
        return pinyin.toLowerCase();
    }

    public static boolean isAlphabetic(String text) {
        return Pattern.matches("^[a-zA-Z]+$", text);
    }
}
