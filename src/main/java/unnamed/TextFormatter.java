package unnamed;

import android.text.Html;

/**
 * Turns the HTML markup of a message into plain text.
 */
public class TextFormatter {
    public static String format(String input) {
        // Null passes through as null instead of throwing.
        return input == null ? null : Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
