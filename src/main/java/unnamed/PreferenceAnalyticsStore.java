/*
 * Keeps pending analytics events as one map, from event id to event fields, stored under a single
 * key. Each save or remove reads the whole map, copies it, changes the copy and writes it back.
 * The methods are synchronized so that two calls on the same instance cannot interleave their read
 * and write and lose an update.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics batches that could not be sent, kept in the key-value store until they are replayed.
 */
public class PreferenceAnalyticsStore implements AnalyticsStore {
    private static final String KEY = "pending_analytics_events";
    private final KeyValueStore store;

    public PreferenceAnalyticsStore(KeyValueStore store) {
        this.store = store;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized Map<String, HashMap<String, String>> loadPendingEvents() {
        Object saved = store.getObject(KEY);
        // Anything other than a HashMap, including nothing stored, gives an empty map; the cast
        // does not check the inner types.
        return saved instanceof HashMap ? (HashMap<String, HashMap<String, String>>) saved
                : new HashMap<String, HashMap<String, String>>();
    }

    @Override
    public synchronized void saveEvent(String id, HashMap<String, String> event) {
        // A copy, so the loaded map is never changed in place before it is written back.
        HashMap<String, HashMap<String, String>> events = new HashMap<>(loadPendingEvents());
        events.put(id, event);
        store.putObject(KEY, events);
    }

    @Override
    public synchronized void removeEvent(String id) {
        HashMap<String, HashMap<String, String>> events = new HashMap<>(loadPendingEvents());
        events.remove(id);
        // When the last event is removed, null is stored instead of an empty map, and a later load
        // turns that into an empty map.
        store.putObject(KEY, events.isEmpty() ? null : events);
    }
}
