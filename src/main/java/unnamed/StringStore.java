package unnamed;

/**
 * Stored strings of the SDK.
 */
public interface StringStore {
}
