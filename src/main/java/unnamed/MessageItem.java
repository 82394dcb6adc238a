/*
 * Holds a message as a map from field name to field value.
 */
package unnamed;

import java.util.Map;

/**
 * A message to serialize.
 */
public class MessageItem {
    public final Map<String, Object> fields;

    public MessageItem(Map<String, Object> fields) {
        this.fields = fields;
    }
}
