/*
 * Checks identity card numbers of 15 or 18 characters. A 15-digit number is first rebuilt as 18:
 * its two-digit birth year is widened to four and a check character appended. isValid18 then
 * requires 17 leading digits, maps their weighted sum modulo 11 to the expected check character
 * and compares it with the last character.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 身份证号码校验：前17位加权求和取模11得到校验位，与第18位比对。
 */
public class IdCardValidator {

    /**
     * One weight per position of the first 17 digits; weightedSum multiplies digit i by
     * weights[i].
     */
    private static int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * 功能：身份证的有效验证
     */
    protected static boolean isValid(String idCard) {
        if (idCard.length() == 15) {
            idCard = convert15To18(idCard);
            return isValid18(idCard);
        } else {
            return isValid18(idCard);
        }
    }

    /**
     * 功能：18位身份证的验证
     */
    private static boolean isValid18(String idCard) {
        // Also rejects the null that convert15To18 returns for non-digit input.
        if (idCard == null || idCard.length() != 18) {// 转换失败或不满足18位
            return false;
        }
        //校验1-17位
        String idx = idCard.substring(0, 17);
        //校验18位
        String lastChar = idCard.substring(17,18);
        if (isDigits(idx)) {
            // 前17位
            char[] idChars = idx.toCharArray();
            if (idChars != null) {
                int[] iIdCard = new int[idx.length()];
                // 先对前17位数字加权求和
                int iSum = weightedSum(toDigits(idChars));
                String validCode = remainderToCode(iSum);
                if(validCode == null) {
                    return false;
                }
                // 核对校验位
                if(!lastChar.equalsIgnoreCase(validCode)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 15位身份证转18位
     */
    private static String convert15To18(String idCard) {
        if (idCard.length() != 15) {
            return null;
        }
        if (isDigits(idCard)) {
            // 获取出生年月日
            String birthday = idCard.substring(6, 12);
            Date birthdate = null;
            try {
                birthdate=new SimpleDateFormat("yyMMdd").parse(birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar cday=Calendar.getInstance();
            cday.setTime(birthdate);
            String year = String.valueOf(cday.get(Calendar.YEAR));
            idCard = idCard.substring(0, 6) + year + idCard.substring(8);
            char[] idChars = idCard.toCharArray();
            if (idChars != null) {
                int[] iIdCard = new int[idCard.length()];
                // 先对前17位数字加权求和
                int iSum = weightedSum(toDigits(idChars));
                // 获取校验位
                String sVal = remainderToCode(iSum);
                if(sVal == null) {
                    return null;
                }
                idCard += sVal;
            }
            return idCard;
        }
        return null;
    }

    /**
     * 是否为数字
     */
    private static boolean isDigits(String str) {
        // Empty input is rejected here because the pattern's * would accept it; only ASCII 0 to 9
        // count as digits.
        if(str == null || "".equals(str)) {
            return false;
        } else {
            return str.matches("^[0-9]*$");
        }
    }

    /**
     * 对各位数字加权求和
     */
    private static int weightedSum(int[] iIdCard) {
        int iS = 0;
        // Returns 0 on a length mismatch; both callers pass exactly 17 digits.
        if(weights.length != iIdCard.length) {
            return iS;
        }
        for (int i = 0; i < iIdCard.length; i++) {
            for (int j = 0; j < weights.length; j++) {
                if( i == j) {
                    iS += iIdCard[i] * weights[j];
                }
            }
        }
        return iS;
    }

    /**
     * 获取校验位
     */
    private static String remainderToCode(int iSum) {
        // A non-negative sum leaves a remainder of 0 to 10, and each has a case: a sum of 100
        // gives 100 % 11 = 1, so the check character is 0.
        String sVal = null;
        switch (iSum % 11) {
            case 10:
                sVal = "2";
                break;
            case 9:
                sVal = "3";
                break;
            case 8:
                sVal = "4";
                break;
            case 7:
                sVal = "5";
                break;
            case 6:
                sVal = "6";
                break;
            case 5:
                sVal = "7";
                break;
            case 4:
                sVal = "8";
                break;
            case 3:
                sVal = "9";
                break;
            case 2:
                sVal = "X";
                break;
            case 1:
                sVal = "0";
                break;
            case 0:
                sVal = "1";
                break;
        }
        return sVal;
    }

    private static int[] toDigits(char[] idChars) {
        int i = 0;
        int[] iIdCard = new int[idChars.length];
        for (char c : idChars) {
            // Each char must be a digit or parseInt throws; callers check isDigits first.
            iIdCard[i++] = Integer.parseInt(String.valueOf(c));
        }
        return iIdCard;
    }
}
