package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Adapts the socket library's listener to ConnectionListener, passing the owning session along.
 * Every callback not forwarded below is an intentional no-op.
 */
class CallbackAdapter implements cto
{
    private final ConnectionListener callbacks;
    private final SocketConnection session;

    CallbackAdapter(SocketConnection session, ConnectionListener callbacks)
    {
        this.callbacks = callbacks;
        this.session = session;
    }

    @Override
    public void cG(cth websocket, ctq handshake)
    {

    }

    /**
     * This overload receives the response headers after the handshake; it is where onOpen fires,
     * once per successful connect.
     */
    @Override
    public void cG(cth websocket, Map<String, List<String>> headersMap)
    {
        callbacks.onOpen(session);
    }

    /**
     * This overload takes both close frames and the closing side, yet it reports onConnected
     * rather than a disconnect.
     */
    @Override
    public void cG(cth websocket, ctm serverCloseFrame, ctm clientCloseFrame, boolean closedByServer)
    {
        callbacks.onConnected();
    }

    @Override
    public void cG(cth websocket, ctm frame)
    {

    }

    @Override
    public void PI(cth websocket, ctm frame)
    {

    }

    @Override
    public void oQ(cth websocket, ctm frame)
    {

    }

    @Override
    public void a2(cth websocket, ctm frame)
    {

    }

    @Override
    public void dc(cth websocket, ctm frame)
    {

    }

    @Override
    public void eH(cth websocket, ctm frame)
    {

    }

    @Override
    public void di(cth websocket, ctm frame)
    {

    }

    /**
     * Only text messages reach the listener; the byte[] overload below drops binary payloads.
     */
    @Override
    public void cG(cth websocket, String message)
    {
        callbacks.onMessage(session, message);
    }

    @Override
    public void cG(cth websocket, byte[] message)
    {

    }

    @Override
    public void T5(cth websocket, ctm frame)
    {

    }

    @Override
    public void Tb(cth websocket, ctm frame)
    {

    }

    @Override
    public void yk(cth websocket, ctm frame)
    {

    }

    @Override
    public void cG(cth websocket, ctf frame, Thread eventThread)
    {

    }

    @Override
    public void PI(cth websocket, ctf frame, Thread eventThread)
    {

    }

    @Override
    public void oQ(cth websocket, ctf frame, Thread eventThread)
    {

    }

    /**
     * The error overloads report only the cause's message, so the frame, frame list or binary
     * payload they carry is not forwarded.
     */
    @Override
    public void cG(cth websocket, ctj cause)
    {
        callbacks.onError(session, cause.getMessage());
    }

    @Override
    public void cG(cth websocket, ctj cause, ctm frame)
    {

    }

    @Override
    public void cG(cth websocket, ctj cause, List<ctm> frames)
    {

    }

    /**
     * This overload and the four PI overloads with a ctj cause all map to onError.
     */
    @Override
    public void cG(cth websocket, ctj cause, byte[] binary)
    {
        callbacks.onError(session, cause.getMessage());
    }

    @Override
    public void PI(cth websocket, ctj cause, byte[] binary)
    {
        callbacks.onError(session, cause.getMessage());
    }

    @Override
    public void PI(cth websocket, ctj cause, ctm frame)
    {
        callbacks.onError(session, cause.getMessage());
    }

    @Override
    public void PI(cth websocket, ctj cause)
    {
        callbacks.onError(session, cause.getMessage());
    }

    /**
     * A plain Throwable here is not forwarded to the listener.
     */
    @Override
    public void cG(cth websocket, Throwable cause)
    {

    }

    @Override
    public void cG(cth websocket, String frameName, List<String[]> stringList)
    {

    }
}
