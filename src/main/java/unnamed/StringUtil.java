package unnamed;

public class StringUtil {
    /** The decimal number written in text[from, to). */
    public static int parseNumber(String text, int from, int to) {
        // A leading sign is accepted; non-digits throw NumberFormatException.
        return Integer.parseInt(text.substring(from, to));
    }
}
