/*
 * Callbacks for a SocketConnection's open, connect, message and error events.
 */
package unnamed;

public interface ConnectionListener {
    void onOpen(SocketConnection conn);
    void onConnected();
    void onMessage(SocketConnection conn, String text);
    void onError(SocketConnection conn, String err);
}
