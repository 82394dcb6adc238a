package unnamed;

/**
 * Told when a socket's worker threads start, stop and close.
 */
public interface WebSocketListener {
    /**
     * Each call names the Draft and the worker thread concerned.
     */
    void onStart(Draft draft, Thread thread);

    void onStop(Draft draft, Thread thread);

    void onClose(Draft draft, Thread thread);
}
