package unnamed;

/**
 * Receives the result of a billing query.
 */
public interface ArgsCallback {
}
