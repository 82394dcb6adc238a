/*
 * Thin Database-backed event store that filters out null or empty input before delegating. A null
 * or empty list saves nothing, a null key finds null or deletes nothing, and a null id or status
 * makes update return false.
 */
package unnamed;

import java.util.List;

public class EventStore implements EventStoreApi {

    private final Database database;

    public EventStore(Database database) {
        this.database = database;
    }

    @Override
    public void saveAll(List<EventRecord> events) {
        if(!CollectionUtils.isEmpty(events)){
            database.saveAll(events);
        }
    }

    @Override
    public void delete(String key) {
        if(key != null){
            database.delete(key);
        }
    }

    @Override
    public EventRecord find(String key) {
        if(key == null){
            return null;
        }
        return database.find(key);
    }

    @Override
    public boolean update(String id, EventStatus status) {
        if(id== null || status==null){
            return false;
        }
        return database.update(id, status);
    }

}
