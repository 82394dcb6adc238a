/*
 * Connects WebSocket client events to a ConnectionListener, passing back the SocketConnection
 * given at construction. A completed connection calls onOpen, a disconnect calls the listener's
 * onConnected, a whole text message calls onMessage, and general, decompression, text-decoding,
 * send and unexpected errors call onError with only the exception's message text. All other
 * library events, including binary messages, single frames, thread events and frame or message
 * errors, have empty bodies and are ignored.
 */
package unnamed;

import java.util.List;
import java.util.Map;

import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

class CallbackAdapter extends WebSocketAdapter
{
    private final ConnectionListener callbacks;
    /**
     * Handed to every listener call so the listener can tell which connection raised the event.
     */
    private final SocketConnection session;

    CallbackAdapter(SocketConnection session, ConnectionListener callbacks)
    {
        this.callbacks = callbacks;
        this.session = session;
    }

    @Override
    public void onStateChanged(WebSocket websocket, WebSocketState handshake)
    {

    }

    /**
     * The library calls this once the opening handshake has succeeded.
     */
    @Override
    public void onConnected(WebSocket websocket, Map<String, List<String>> headersMap)
    {
        callbacks.onOpen(session);
    }

    @Override
    public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer)
    {
        callbacks.onConnected();
    }

    /**
     * The frame-level hooks from here to onPongFrame are empty, so the listener learns of content
     * only through whole text messages.
     */
    @Override
    public void onFrame(WebSocket websocket, WebSocketFrame frame)
    {

    }

    @Override
    public void onContinuationFrame(WebSocket websocket, WebSocketFrame frame)
    {

    }

    @Override
    public void onTextFrame(WebSocket websocket, WebSocketFrame frame)
    {

    }

    @Override
    public void onBinaryFrame(WebSocket websocket, WebSocketFrame frame)
    {

    }

    @Override
    public void onCloseFrame(WebSocket websocket, WebSocketFrame frame)
    {

    }

    @Override
    public void onPingFrame(WebSocket websocket, WebSocketFrame frame)
    {

    }

    @Override
    public void onPongFrame(WebSocket websocket, WebSocketFrame frame)
    {

    }

    /**
     * The library calls this with a complete message, already joined from any continuation frames,
     * so the listener never sees partial text.
     */
    @Override
    public void onTextMessage(WebSocket websocket, String message)
    {
        callbacks.onMessage(session, message);
    }

    /**
     * Binary payloads are ignored, so they never reach the listener.
     */
    @Override
    public void onBinaryMessage(WebSocket websocket, byte[] message)
    {

    }

    @Override
    public void onSendingFrame(WebSocket websocket, WebSocketFrame frame)
    {

    }

    @Override
    public void onFrameSent(WebSocket websocket, WebSocketFrame frame)
    {

    }

    @Override
    public void onFrameUnsent(WebSocket websocket, WebSocketFrame frame)
    {

    }

    @Override
    public void onThreadCreated(WebSocket websocket, ThreadType frame, Thread eventThread)
    {

    }

    @Override
    public void onThreadStarted(WebSocket websocket, ThreadType frame, Thread eventThread)
    {

    }

    @Override
    public void onThreadStopping(WebSocket websocket, ThreadType frame, Thread eventThread)
    {

    }

    @Override
    public void onError(WebSocket websocket, WebSocketException cause)
    {
        // getMessage() can return null, and the listener gets that value as is, without the
        // exception or its cause.
        callbacks.onError(session, cause.getMessage());
    }

    @Override
    public void onFrameError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame)
    {

    }

    @Override
    public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames)
    {

    }

    /**
     * This callback and the three after it (text message, send and unexpected errors) all map to onError.
     */
    @Override
    public void onMessageDecompressionError(WebSocket websocket, WebSocketException cause, byte[] binary)
    {
        callbacks.onError(session, cause.getMessage());
    }

    @Override
    public void onTextMessageError(WebSocket websocket, WebSocketException cause, byte[] binary)
    {
        callbacks.onError(session, cause.getMessage());
    }

    @Override
    public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame)
    {
        callbacks.onError(session, cause.getMessage());
    }

    @Override
    public void onUnexpectedError(WebSocket websocket, WebSocketException cause)
    {
        callbacks.onError(session, cause.getMessage());
    }

    /**
     * The library sends exceptions thrown by the listener inside these callbacks here, and this
     * empty body lets them go without any report.
     */
    @Override
    public void handleCallbackError(WebSocket websocket, Throwable cause)
    {

    }

    @Override
    public void onSendingHandshake(WebSocket websocket, String frameName, List<String[]> stringList)
    {

    }
}
