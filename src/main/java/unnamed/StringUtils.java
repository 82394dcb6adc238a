/*
 * Null-tolerant string checks and joins, and random strings drawn from a caller's alphabet with
 * one SecureRandom shared by all calls.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.List;

public class StringUtils {
    private static final SecureRandom random = new SecureRandom();

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isBlank(String value) {
        // A string of only whitespace counts as blank. This is judged by trim, which drops
        // characters up to U+0020.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String join(String separator, List<String> parts) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            // The separator goes only between parts: ["a","b"] with "," gives "a,b", and an empty
            // list gives "".
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(parts.get(i));
        }
        return joined.toString();
    }

    public static String randomString(char[] alphabet, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = alphabet[random.nextInt(alphabet.length)];
        }
        return new String(chars);
    }
}
