package unnamed;

/**
 * Called when the session's user fails authentication.
 */
public interface TaskCallback {
    void execute();
}
