/*
 * Units step by 1024, so 1536 gives "1.5 KB". Below 1024 the count is truncated, so 1023.9 gives
 * "1023 B".
 */
package unnamed;

import java.util.Locale;

/**
 * A byte count as text: "512 B", "1.5 KB", "2.0 MB".
 */
public class SizeFormatter {
    public static String format(double bytes) {
        if (bytes < 1024) {
            return String.format(Locale.US, "%d B", (long) bytes);
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB", bytes / 1024);
        }
        return String.format(Locale.US, "%.1f MB", bytes / (1024 * 1024));
    }
}
