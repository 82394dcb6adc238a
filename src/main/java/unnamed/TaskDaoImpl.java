/*
 * Implements TaskDao by handing calls to Database after null checks. A null id or status returns
 * false, and a null task is ignored without signal. getTasks has no guard and returns whatever the
 * database gives.
 */
package unnamed;

import java.util.List;

public class TaskDaoImpl implements TaskDao{
    private final Database database;

    public TaskDaoImpl(Database database) {
        this.database = database;
    }

    @Override
    public boolean removeTask(Long id) {
        if(id == null) return false;
        return database.removeTask(id);
    }

    @Override
    public boolean updateStatus(Long id, TaskStatus status) {
        if(id == null || status == null) return false;
        return database.updateStatus(id, status);
    }

    @Override
    public List<ProfileClearRecord> getTasks() {
        return database.getTasks();
    }

    @Override
    public void addTask(ProfileClearRecord task) {
        if(task == null) return;
        database.addTask(task);
    }
}
