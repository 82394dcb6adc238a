package unnamed;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketError;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The WebSocket client of SocketConnection. The library socket's URI is fixed when it is made and
 * its java.net.Socket exists only once it connects, so the socket is made at connect() from the
 * URL, path segments, query parameters, headers, listeners and read timeout gathered before.
 */
public class SocketClient {

    private final WebSocketFactory factory;
    private String url;
    private final List<String[]> headers = new ArrayList<>();
    private final List<WebSocketListener> listeners = new ArrayList<>();
    private WebSocket socket;

    SocketClient(WebSocketFactory factory, String url) throws IOException {
        this.factory = factory;
        this.url = url;
        // The socket made here is dropped. It only makes a bad URL fail when the client is built.
        factory.createSocket(url); // checks the URL now
    }

    /**
     * The segment goes before any query, with a single slash: "a?x=1" plus "b" gives "a/b?x=1".
     */
    public void addPathSegment(String segment) {
        int q = url.indexOf('?');
        String path = q < 0 ? url : url.substring(0, q);
        url = (path.endsWith("/") ? path : path + "/") + segment + (q < 0 ? "" : url.substring(q));
    }

    public void addQueryParam(String param) {
        // param is appended as given, with no encoding.
        url = url + (url.indexOf('?') < 0 ? "?" : "&") + param;
    }

    public void setSoTimeout(int timeoutMillis) {
        // The timeout is set on the factory the client shares with SocketClientFactory, so it
        // applies to every socket that factory makes later.
        factory.setSocketTimeout(timeoutMillis);
    }

    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    public void addListener(WebSocketListener listener) {
        listeners.add(listener);
    }

    /**
     * Each call makes a new socket from the URL, headers and listeners gathered so far.
     */
    public void connect() throws WebSocketException {
        try {
            socket = factory.createSocket(url);
        } catch (IOException e) {
            // Wrapped so callers catch a single exception type.
            throw new WebSocketException(WebSocketError.SOCKET_CONNECT_ERROR, e.getMessage(), e);
        }
        for (String[] header : headers) {
            socket.addHeader(header[0], header[1]);
        }
        socket.addListeners(listeners);
        socket.connect();
    }

    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    /**
     * Valid only after connect(); before that socket is null.
     */
    public void sendText(String text) {
        socket.sendText(text);
    }
}
