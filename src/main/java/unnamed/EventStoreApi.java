/*
 * Batch-saves event records, finds or deletes one by key, and updates a record's status.
 */
package unnamed;

import java.util.List;

/**
 * Stored analytics events.
 */
public interface EventStoreApi {
    void saveAll(List<EventRecord> events);

    void delete(String key);

    EventRecord find(String key);

    boolean update(String id, EventStatus status);
}
