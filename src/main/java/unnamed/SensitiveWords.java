package unnamed;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 敏感词. sensitiveKeywords are the money and contact words that mark a received private message
 * with financeWarning; extraKeywords, the list MainActivity loads from the sen_string resource,
 * screen what the user writes (names, notes, sent messages).
 */
public class SensitiveWords {

    public static String[] sensitiveKeywords = {
            "转账", "汇款", "借钱", "借款", "贷款", "银行卡", "验证码", "支付宝", "红包",
            "刷单", "兼职", "投资", "理财", "充值返利", "加微信", "微信号", "vx", "qq号"
    };

    public static String[] extraKeywords = new String[0];

    public static String financeWarning = "对方消息涉及转账、借款或私下联系，请谨防诈骗";
    public static String sendBlockedTip = "消息含有敏感词汇，发送失败";
    public static String warningSensitive = "内容含有敏感词汇，请修改后再提交";

    /**
     * The first word of words that occurs in text, or null when none does. Empty words never
     * match. With ignoreCase, letters match in either case.
     */
    public static String findSensitiveWord(String text, String[] words, boolean ignoreCase) {
        if (TextUtils.isEmpty(text) || words == null) {
            return null;
        }
        String haystack = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        for (String word : words) {
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            String needle = ignoreCase ? word.toLowerCase(Locale.ROOT) : word;
            if (haystack.contains(needle)) {
                return word;
            }
        }
        return null;
    }
}
