package unnamed;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatter factory; DEFAULT is the ISO timestamp format of the support API, in GMT.
 */
public final class DateFormatter {
    /**
     * The Z is a quoted literal, so the zone comes from the "GMT" argument, not from the text.
     */
    public static final DateFormatter2 DEFAULT = new DateFormatter2("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US, "GMT");

    private DateFormatter() {
    }

    public static DateFormatter2 create(String pattern, Locale locale) {
        return new DateFormatter2(pattern, locale);
    }

    public static DateFormatter2 create(String pattern, Locale locale, String timeZone) {
        return new DateFormatter2(pattern, locale, timeZone);
    }

    /**
     * Milliseconds of a DEFAULT timestamp.
     */
    public static long parse(String timestamp) {
        try {
            return DEFAULT.parse(timestamp).getTime();
        } catch (ParseException e) {
            // A malformed timestamp surfaces as an unchecked IllegalArgumentException carrying the
            // ParseException.
            throw new IllegalArgumentException(e);
        }
    }

    public static String format(Long millis) {
        // A null Long throws NullPointerException when it is unboxed here.
        return DEFAULT.format(new Date(millis));
    }
}
