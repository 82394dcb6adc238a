package unnamed;

/**
 * Listener of one event of the HttpClient.
 */
public interface EventListener {
    /**
     * Takes the event reported by HttpClient.
     */
    void onEvent(HttpClient.SdkEvent event);
}
