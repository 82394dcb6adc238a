/*
 * The four states a text message passes through while being sent.
 */
package unnamed;

public enum SendStatus {
    UNSENT_RETRYABLE,
    UNSENT_NOT_RETRYABLE,
    SENDING,
    SENT
}
