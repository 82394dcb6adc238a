package unnamed;

/**
 * Resolution state of an issue.
 */
public enum ConversationStatus {
    /**
     * The parser falls back to UNKNOWN for a missing or unrecognised status.
     */
    UNKNOWN,
    REJECTED,
    ARCHIVED,
    RESOLUTION_REQUESTED,
    RESOLUTION_ACCEPTED,
    RESOLUTION_REJECTED
}
