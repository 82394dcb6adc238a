package unnamed;

/**
 * Stand-in: the project holds no translation tables, so every string is kept as authored.
 * translate returns its argument unchanged and loadResource loads nothing.
 */
public class StringTranslator {
    public static String translate(String text) {
        return text;
    }

    public static void loadResource(String name) {
    }
}
