package unnamed;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketListener;

import java.io.IOException;
import java.net.Socket;

/**
 * The WebSocket client of SocketConnection. The library socket's URI is fixed when it is made, so
 * adding a path segment or a query parameter makes it again from the longer URL.
 */
public class SocketClient {

    private final WebSocketFactory factory;
    private String url;
    private WebSocket socket;

    SocketClient(WebSocketFactory factory, String url) throws IOException {
        this.factory = factory;
        this.url = url;
        this.socket = factory.createSocket(url);
    }

    public void addPathSegment(String segment) throws IOException {
        int q = url.indexOf('?');
        String path = q < 0 ? url : url.substring(0, q);
        String query = q < 0 ? "" : url.substring(q);
        remake((path.endsWith("/") ? path : path + "/") + segment + query);
    }

    public void addQueryParam(String param) throws IOException {
        remake(url + (url.indexOf('?') < 0 ? "?" : "&") + param);
    }

    private void remake(String newUrl) throws IOException {
        int soTimeout = socket.getSocket().getSoTimeout();
        url = newUrl;
        socket = factory.createSocket(newUrl);
        socket.getSocket().setSoTimeout(soTimeout);
    }

    public Socket getSocket() {
        return socket.getSocket();
    }

    public void addHeader(String name, String value) {
        socket.addHeader(name, value);
    }

    public void addListener(WebSocketListener listener) {
        socket.addListener(listener);
    }

    public void connect() throws WebSocketException {
        socket.connect();
    }

    public void disconnect() {
        socket.disconnect();
    }

    public void sendText(String text) {
        socket.sendText(text);
    }
}
