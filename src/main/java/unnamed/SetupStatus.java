package unnamed;

/**
 * Stage of the first-run setup of a user.
 */
public enum SetupStatus {
    /**
     * SetupTask.init puts a task left IN_PROGRESS back to PENDING.
     */
    PENDING,
    IN_PROGRESS,
    COMPLETED
}
