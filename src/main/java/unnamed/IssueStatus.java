package unnamed;

/**
 * Status of an issue.
 */
public enum IssueStatus {
    /**
     * The only constant this enum defines.
     */
    NONE
}
