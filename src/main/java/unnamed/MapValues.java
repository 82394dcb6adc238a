/*
 * Typed lookup for values in a map keyed by strings.
 */
package unnamed;

import java.util.Map;

public class MapValues
{
    public static <T> T getTyped(Map<String, Object> map, String key, Class<T> type, T defaultValue)
    {
        final Object o = map.get(key);
        // A missing key, a null value or a value of another type all give defaultValue. With {"n":
        // 5}, asking for "n" as String.class with default "x" gives "x".
        return type.isInstance(o) ? type.cast(o) : defaultValue;
    }
}
