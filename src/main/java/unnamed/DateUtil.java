/*
 * Shared format that renders a date as digits only, from year to milliseconds.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US);
}
