/*
 * Processing states a task can be in, from not started to finished.
 */
package unnamed;

public enum TaskStatus {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
