/*
 * Checks user input with static validators that return "success" or the message of the first rule
 * that fails. The ID check runs in order: format, then birth date, then check digit. It stops at
 * the first failure, so a malformed number never reaches date parsing.
 */
package ixnevio.sdk.utl;

import java.util.Calendar;

/**
 * 输入校验：通过时返回 "success"，否则返回原因
 */
public class StringUtl {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * 密码为6-16位字母或数字
     */
    public static String checkPWDString(String pwd) {
        if (pwd == null || pwd.length() < 6 || pwd.length() > 16) {
            return "密码长度应为6-16位";
        }
        if (!pwd.matches("[0-9A-Za-z]+")) {
            return "密码只能包含字母和数字";
        }
        return "success";
    }

    /**
     * 18位居民身份证号码：17位数字加一位数字或X，出生日期有效，校验位按 GB 11643 计算
     */
    public static String checkIDCardString(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
            return "身份证号码格式不正确";
        }
        int year = Integer.parseInt(idCard.substring(6, 10));
        int month = Integer.parseInt(idCard.substring(10, 12));
        int day = Integer.parseInt(idCard.substring(12, 14));
        Calendar birth = Calendar.getInstance();
        // Non-lenient mode makes an impossible date such as February 30 throw when the time is
        // computed below, instead of rolling over into March.
        birth.setLenient(false);
        birth.clear();
        birth.set(year, month - 1, day);
        try {
            // Called only to force that validation; the returned value is unused.
            birth.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return "身份证号码出生日期不正确";
        }
        if (year < 1900 || birth.after(Calendar.getInstance())) {
            return "身份证号码出生日期不正确";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weighted sum modulo 11 indexes the code string, so a remainder of 2 requires X.
        // Upper-casing lets a lowercase x pass.
        if (ID_CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
            return "身份证号码校验位不正确";
        }
        return "success";
    }
}
