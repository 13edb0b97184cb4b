/*
 * Static form checks that show a short message through ToastUtils2 and return false when a name,
 * identity number or phone number fails.
 */
package unnamed;

import android.text.TextUtils;

public class InputValidator {

    /**
     * 姓名合法性判断
     */
    public static boolean validateName(String name) {
        if(TextUtils.isEmpty(name)) {
            ToastUtils2.show2("姓名不能为空");
            return false;
        }
        // Two to twenty characters, each from the range U+4E00 to U+9FA5 or the middle dot.
        String format = "[\\u4e00-\\u9fa5·]{2,20}";
        if(name.matches(format)) {
            return true;
        }
        ToastUtils2.show2("");
        return false;
    }

    /**
     * 身份证合法性判断
     */
    public static boolean validateIdCard(String idCar) {
        String emptyPrompt = "身份证号不能为空";
        if(TextUtils.isEmpty(idCar)) {
            ToastUtils2.show2(emptyPrompt);
            return false;
        }
        // Accepts 15- or 18-character numbers under IdCardValidator's rules.
        boolean status = IdCardValidator.isValid(idCar);
        if(status) {
            return true;
        }
        ToastUtils2.show2("");
        return false;
    }

    /**
     * 手机号合法性判断
     */
    public static boolean validatePhoneWithToast(String phone) {
        // Same as validatePhone with the format message enabled.
        return validatePhone(phone, true);
    }

    /**
     * A mainland mobile number: 11 digits starting with 1. Shows nothing.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean validatePhone(String phone, boolean isShowToast) {
        // The empty-input message shows even when isShowToast is false; the flag governs only the
        // format message.
        if(TextUtils.isEmpty(phone)) {
            ToastUtils2.show2("手机号不能为空");
            return false;
        }
        if(isPhoneNumber(phone)) {
            return true;
        }
        if(isShowToast) {
            ToastUtils2.show2("请输入有效手机号");
        }
        return false;
    }

    /**
     * 密码合法性判断
     */
    public static boolean validatePassword(String password) {
        if(password.matches("")) {
            ToastUtils2.show2("当前密码为纯数字，安全性较低，建议修改");
            return false;
        }

        if(password.matches("")) {
            ToastUtils2.show2("当前密码为纯字母，安全性较低，建议修改");
            return false;
        }

        if(password.matches("")) {
            ToastUtils2.show2("当前密码为纯特殊字符，安全性较低，建议修改");
            return false;
        }
        return true;
    }
}
