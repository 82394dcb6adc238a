package unnamed;

/**
 * Typed errors of the support API; the ApiException carries the HTTP status that raised it.
 */
public enum ApiErrorCode implements FilterOption
{
    AUTH_TOKEN_NOT_PROVIDED,
    INVALID_AUTH_TOKEN,
    NON_RETRIABLE,
    USER_NOT_FOUND,
    USER_PRE_CONDITION_FAILED,
    UNHANDLED_STATUS_CODE,
    CONTENT_UNCHANGED,
    CONVERSATION_ARCHIVED,
    ENTITY_TOO_LARGE_RETRIES_EXHAUSTED,
    UNSUPPORTED_ENCODING_EXCEPTION,
    TIMESTAMP_CORRECTION_RETRIES_EXHAUSTED;
}
