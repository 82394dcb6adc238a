package unnamed;

/**
 * The string helpers under the name some callers use.
 */
public class StringHelper extends StringUtils {
    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean areEqual(String a, String b) {
        return isEqual(a, b);
    }
}
