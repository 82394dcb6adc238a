/*
 * Wraps a map of named fields, storing the given map itself.
 */
package unnamed;

import java.util.Map;

/**
 * An attachment to serialize.
 */
public class AttachmentItem {
    public final Map<String, Object> fields;

    public AttachmentItem(Map<String, Object> fields) {
        this.fields = fields;
    }
}
