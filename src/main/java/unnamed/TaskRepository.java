/*
 * Contract for storing, looking up, listing and deleting user records by key or id.
 */
package unnamed;

import java.util.List;

public interface TaskRepository {
    UserRecord save(UserRecord entity);
    boolean removeTask(UserRecord records);
    UserRecord findByKeys(String id, String name);
    List<UserRecord> getAll();
    UserRecord getFirst();
    UserRecord getLatest();
    boolean existsById(Long id);
    boolean deleteById(Long id);
    void clearAll();


}
