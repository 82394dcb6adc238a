/*
 * Wraps one tag's field map for serialization, keeping the map passed in rather than a copy.
 */
package unnamed;

import java.util.Map;

/**
 * A tag to serialize.
 */
public class TagItem {
    public final Map<String, Object> fields;

    public TagItem(Map<String, Object> fields) {
        this.fields = fields;
    }
}
