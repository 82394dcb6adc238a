/*
 * Special message kinds, from ended conversations to CSAT ratings and redaction.
 */
package unnamed;

public enum SpecialMessageType {
    NONE,
    CONVERSATION_ENDED_MESSAGE,
    START_NEW_CONVERSATION,
    CSAT_RATING,
    ARCHIVAL_MESSAGE,
    AUTHOR_MISMATCH,
    REJECTED_MESSAGE,
    REDACTED_STATE
}
