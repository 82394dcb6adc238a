package unnamed;

/**
 * The role a socket worker thread plays (reading or writing).
 */
public enum Draft {
    /**
     * Declaration order fixes ordinal() as 0 for READING and 1 for WRITING.
     */
    READING,
    WRITING
}
