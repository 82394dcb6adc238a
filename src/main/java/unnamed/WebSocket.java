package unnamed;

/**
 * A socket whose worker threads report to one listener.
 */
public class WebSocket {

    /**
     * Fixed at construction; one listener for every worker thread.
     */
    private final WebSocketListener listener;

    public WebSocket(WebSocketListener listener) {
        this.listener = listener;
    }

    public WebSocketListener getListener() {
        return listener;
    }
}
