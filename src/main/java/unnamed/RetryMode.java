/*
 * Chooses which FilteredCounter settings BackoffManager gives a new RetryPolicy.
 */
package unnamed;

public enum RetryMode {
    AGGRESSIVE,
    CONSERVATIVE,
    PASSIVE
}
