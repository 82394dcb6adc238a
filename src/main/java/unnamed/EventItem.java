/*
 * Holds one event's field map by reference, as the constructor received it.
 */
package unnamed;

import java.util.Map;

/**
 * An event to serialize.
 */
public class EventItem {
    public final Map<String, Object> fields;

    public EventItem(Map<String, Object> fields) {
        this.fields = fields;
    }
}
