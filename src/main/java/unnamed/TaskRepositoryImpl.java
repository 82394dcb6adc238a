/*
 * Implements TaskRepository on top of Database, turning null arguments into null or false results
 * before any database call. clearAll and the first, latest and all-record reads pass straight
 * through.
 */
package unnamed;

import java.util.List;

public class TaskRepositoryImpl implements TaskRepository {

    private final Database database;

    public TaskRepositoryImpl(Database db) {
        this.database = db;
    }

    @Override
    public UserRecord save(UserRecord user) {
        if(user == null) return null;
        return database.save(user);
    }

    @Override
    public boolean removeTask(UserRecord user) {
        if(user == null) return false;
        return database.updateUser(user);
    }

    @Override
    public UserRecord findByKeys(String key, String uuid) {
        // The lookup runs if at least one key is non-null, so the database must cope with one null
        // key; for example, ("k", null) is still queried.
        if(key == null && uuid == null) return null;
        return database.findByKeys(key, uuid);
    }

    @Override
    public UserRecord getFirst() {
        return database.getFirst();
    }

    @Override
    public UserRecord getLatest() {
        return database.getLatest();
    }

    @Override
    public List<UserRecord> getAll() {
        return database.getAll();
    }

    @Override
    public boolean existsById(Long id) {
        if(id == null) return false;
        // Existence is derived from loading the record: any non-null result counts as present.
        return database.findById(id) != null;
    }

    @Override
    public boolean deleteById(Long id) {
        if(id == null) return false;
        return database.removeById(id);
    }

    @Override
    public void clearAll() {
        database.clearAll();
    }
}
