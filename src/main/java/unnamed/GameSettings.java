/*
 * Reads and writes named settings in a global store reached through Effect2, and keeps a fixed
 * table of 100 colors. Getters fall back to 0, false or null when the key has no value, and each
 * setter fills one shared Variant before handing it to the store with the key. loadScreenSettings
 * copies four settings into the public static fields, which keep their defaults until it runs.
 */
package unnamed;

public final class GameSettings {
    public static int screenHeight;
    public static boolean debugMode;
    public static int screenWidth;
    public static String resourceUrl;
    /**
     * Indexes 0 and 1 get their own packed values in the static block and the rest start at 0, so
     * getColor and setColor accept indexes 0 to 99.
     */
    private static Color2[] colors = new Color2[100];
    private static Variant settings;

    public static int getIntSetting(String key) {
        Variant value = Effect2.getGlobalAsync(key);
        return value != null ? value.asInt() : 0;
    }

    public static Variant getSettingValue(String key) {
        return Effect2.getGlobalAsync(key);
    }

    public static Color2 getColor(int index) {
        if (colors[index] == null) {
            throw new GameException("Invalid color index " + index);
        } else {
            return colors[index];
        }
    }

    public static void loadScreenSettings() {
        screenWidth = getIntSetting("RealScreenW");
        screenHeight = getIntSetting("RealScreenH");
        resourceUrl = getStringSetting("ResourceURL");
        debugMode = getBooleanSetting("Debug");
    }

    public static void setColor(int index, int packed) {
        if (colors[index] == null) {
            throw new GameException("Invalid color index " + index);
        } else {
            // Changes the stored Color2 in place, so a caller already holding it from getColor
            // sees the new value.
            colors[index].setFromPacked(packed);
        }
    }

    public static void setIntSetting(String key, int value) {
        settings.setInt(value);
        Effect2.setGlobalAsync(key, settings);
    }

    public static void setStringSetting(String key, String value) {
        settings.setString(value);
        Effect2.setGlobalAsync(key, settings);
    }

    public static void setBooleanSetting(String key, boolean value) {
        settings.setBoolean(value);
        Effect2.setGlobalAsync(key, settings);
    }

    public static boolean getBooleanSetting(String key) {
        Variant value = Effect2.getGlobalAsync(key);
        return value != null ? value.isTrue() : false;
    }

    public static String getStringSetting(String key) {
        Variant value = Effect2.getGlobalAsync(key);
        return value != null ? value.getString() : null;
    }

    static {
        colors[0] = new Color2(0);
        colors[1] = new Color2(16777215);

        for (int i = 2; i < colors.length; ++i) {
            colors[i] = new Color2(0);
        }

        settings = new Variant();
    }
}
