/*
 * Declares callbacks that each take the WebSocket concerned, paired with what a step of its
 * communication involves: a draft and thread, a message, frames, raw bytes, a ready state, text,
 * headers or an error. Only signatures are declared, so each implementer decides what every
 * callback does.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Represents a sink inside which WebSocket communication is to take place.
 */
public interface WebSocketEvents
{
    /**
     * notifyStart and notifyStop share the same draft-and-thread signature, as do
     * notifyStartFrameOnly and notifyStopFrame for a lone frame.
     */
    void notifyStart(WebSocket webSocket, Draft draft, Thread thread);
    void notifyStartMessage(WebSocket webSocket, Message message);
    void notifyStartFrame(WebSocket webSocket, Message message, Frame frame);
    void notifyStartBytes(WebSocket webSocket, Message message, byte[] data);
    void notifyStartFrameOnly(WebSocket webSocket, Frame frame);

    void flush(WebSocket webSocket, Frame frame);
    void close(WebSocket webSocket, Frame frame);
    void reset(WebSocket webSocket, Frame frame);

    void send(WebSocket webSocket, Draft draft, Thread thread);
    void sendMessage(WebSocket webSocket, Message message);
    void sendFrames(WebSocket webSocket, Message message, List<Frame> frames);
    void sendBytes(WebSocket webSocket, Message message, byte[] data);
    void sendFrame(WebSocket webSocket, Message message, Frame frame);
    void sendFrameOnly(WebSocket webSocket, Frame frame);
    /**
     * Takes two frames at once, the current one and the next, plus a boolean flag named first.
     */
    void sendFragment(WebSocket webSocket, Frame current, Frame next, boolean first);
    void sendState(WebSocket webSocket, ReadyState state);
    void sendText(WebSocket webSocket, String payload);
    /**
     * Headers come in two shapes: here as a list of string arrays next to the resource descriptor,
     * and in sendHeaderMap as a map from a key string to a list of values.
     */
    void sendHeaders(WebSocket webSocket, String resourceDescriptor, List<String[]> headers);
    void sendError(WebSocket webSocket, Throwable error);
    void sendHeaderMap(WebSocket webSocket, Map<String, List<String>> headers);
    void sendRaw(WebSocket webSocket, byte[] payload);

    void ping(WebSocket webSocket, Frame frame);
    void pong(WebSocket webSocket, Frame frame);

    void handshake(WebSocket webSocket, Frame frame);
    void notifyStop(WebSocket webSocket, Draft draft, Thread thread);
    void notifyStopFrame(WebSocket webSocket, Frame frame);
    void drain(WebSocket webSocket, Frame frame);
}
