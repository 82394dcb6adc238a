/*
 * Contract for reading, adding, updating and removing stored task records.
 */
package unnamed;

import java.util.List;

public interface TaskDao {
    List<ProfileClearRecord> getTasks();
    boolean removeTask(Long id);
    boolean updateStatus(Long id, TaskStatus status);

    void addTask(ProfileClearRecord task);
}
