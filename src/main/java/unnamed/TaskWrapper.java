/*
 * Returns a Task that stands in for the given one; CoreManager calls run on it to dispatch work.
 */
package unnamed;

public interface TaskWrapper {
    Task wrap(Task task);
}
