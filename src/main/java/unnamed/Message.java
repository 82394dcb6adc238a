package unnamed;

/**
 * A WebSocket message as passed to WebSocketEvents.
 */
public class Message {
}
