package unnamed;

/**
 * Stage of the migration of a user's stored data.
 */
public enum MigrationStatus {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED,
    /**
     * A failed migration may be started again by migrateNow.
     */
    FAILED
}
