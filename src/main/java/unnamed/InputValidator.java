/*
 * Checks user input against fixed regular expressions: username rules with numeric status codes,
 * account names, 11-digit numbers starting with 1 followed by 3-9, email addresses and signed
 * decimal numbers. Each pattern is compiled again on every call.
 */
package unnamed;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    //是否是用户名密码0 ok, )1 需要6-32位 2 暂时不使用 3 验证失败 只能数字字母下划线@.
    public static int checkUsernameStatus(final String inValue) {
        int usernameStatus = 0;
        // Length is checked first, so status 1 also covers null; status 3 applies only to 6-32
        // characters with other symbols, e.g. "user#01" gives 3.
        if (inValue == null || inValue.length() < 6 || inValue.length() > 32) {
            usernameStatus = 1;
        } else {
            String regex = "[1234567890A-Za-z_@.]{6,32}";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(inValue);
            if (!m.matches()) {
                usernameStatus = 3;
            }
        }
        return usernameStatus;
    }

    //英文字母或数字或下划线或中划线
    public static boolean isValidAccount(final String inValue) {
        String regex = "^[a-zA-Z0-9_\\-]{6,32}$";
        Pattern p = Pattern.compile(regex);
        // Pattern.matcher throws NullPointerException for null input here, unlike
        // checkUsernameStatus.
        Matcher m = p.matcher(inValue);
        return m.matches();
    }

    public static boolean isPhoneNumber(final String inValue) {
        String regex = "^1[3456789]\\d{9}$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(inValue);
        // matches() is evaluated twice, once for the log line and once for the result.
        Log.i("SdkInvoker", "reg:" + m.matches());
        return m.matches();
    }

    public static boolean isEmail(String inValue) {
        String regex = "^[.a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(inValue);
        return m.matches();
    }

    public static boolean isValidNumber(String inValue) {
        // Accepts an optional sign and an optional fractional part, e.g. "-3.5"; "3." and ".5"
        // both fail.
        String regex = "^[-+]?\\d+(\\.\\d+)?$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(inValue);
        return m.matches();
    }
}
