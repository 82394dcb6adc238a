package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks a PRC resident ID card number: 15 digits (old form) or 17 digits plus a check digit or X,
 * with a real birth date and, for 18 characters, the ISO 7064 MOD 11-2 check digit.
 */
public class RealNameValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * The check digit is CHECK_DIGITS[sum % 11]: a sum of 189 gives 189 % 11 = 2, so 'X'.
     */
    private static final String CHECK_DIGITS = "10X98765432";

    /**
     * Returns the number itself when it is valid, otherwise the reason it is not.
     */
    public static String validate(String idCard) {
        // A null number is treated as empty and fails the length check.
        String id = idCard == null ? "" : idCard.trim();
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应为15位或18位";
        }
        String birth;
        if (id.length() == 15) {
            if (!id.matches("\\d{15}")) {
                return "身份证号码应全为数字";
            }
            // Old numbers carry a two-digit year: "800101" becomes "19800101".
            birth = "19" + id.substring(6, 12);
        } else {
            if (!id.matches("\\d{17}[0-9Xx]")) {
                return "身份证号码前17位应为数字，最后一位应为数字或X";
            }
            birth = id.substring(6, 14);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects dates such as "19990230" instead of rolling them over.
        format.setLenient(false);
        try {
            Date date = format.parse(birth);
            // Birth dates in the future or before 1900 are refused.
            if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
                return "身份证号码的出生日期无效";
            }
        } catch (ParseException e) {
            return "身份证号码的出生日期无效";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                // The regex has already ensured that the first 17 characters are digits.
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // A lowercase x is accepted as X.
            if (Character.toUpperCase(id.charAt(17)) != CHECK_DIGITS.charAt(sum % 11)) {
                return "身份证号码校验位错误";
            }
        }
        // Returns the caller's string as given, not trimmed.
        return idCard;
    }
}
