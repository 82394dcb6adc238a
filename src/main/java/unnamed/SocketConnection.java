/*
 * Opens a websocket connection and reports its events to one ConnectionListener. The Builder
 * collects the base URL, path segments, query params, headers, connection timeout and listener.
 * build creates the SocketClient through SocketClientFactory, applies those settings and wraps the
 * client. The constructor registers a CallbackAdapter so socket events reach the listener. connect
 * and send catch their failures and pass the message to onError instead of throwing, while build
 * can throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.neovisionaries.ws.client.WebSocketException;

public class SocketConnection {

    private final SocketClient socket;
    private final ConnectionListener listener;

    SocketConnection(SocketClient socket, ConnectionListener listener) {
        this.socket = socket;
        this.listener = listener;
        // Added at construction, before connect can be called, so the adapter is already in place
        // for the connection attempt.
        this.socket.addListener(new CallbackAdapter(this, listener));
    }

    public void connect() {
        try {
            socket.connect();
        } catch (WebSocketException e) {
            // Only WebSocketException is caught here, and the message passed to onError may be
            // null.
            listener.onError(this, e.getMessage());
        }
    }

    public void disconnect() {
        this.socket.disconnect();
    }

    /**
     * Sends the given text; failures are reported to the listener.
     *
     * @param content The message to send.
     */
    public void send(String content) {
        try {
            this.socket.sendText(content);
        } catch (Exception e) {
            listener.onError(this, e.getMessage());
        }
    }

    public static class Builder {

        private String baseUrl;

        private int soTimeout;
        private int timeoutMillis;

        private List<String> pathSegments;
        private List<String> queryParams;

        private Map<String, String> headers;
        private ConnectionListener builderListener;

        public Builder(String baseUrl) {
            this.baseUrl = baseUrl;
            this.pathSegments = new ArrayList<>();
            this.queryParams = new ArrayList<>();
            this.headers = new HashMap<>();
        }

        public Builder timeout(int timeoutMillis) {
            // Passed to SocketClientFactory as the connection timeout when build runs; it stays 0
            // if this is never called.
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder path(String pathSegment) {
            pathSegments.add(pathSegment);
            return this;
        }

        public Builder query(String queryParam) {
            queryParams.add(queryParam);
            return this;
        }

        public Builder header(String name, String value) {
            // A null value or an empty name drops the header without error, and a repeated name
            // replaces the earlier value.
            if (value == null || StringUtils.isEmpty(name)) {
                return this;
            }
            headers.put(name, value);
            return this;
        }

        public Builder listener(ConnectionListener listener) {
            this.builderListener = listener;
            return this;
        }

        public SocketConnection build() throws IOException {
            SocketClient socket = new SocketClientFactory().
                    setConnectionTimeout(timeoutMillis).
                    createSocket(baseUrl);
            socket.setSoTimeout(soTimeout);

            // Path segments and query params are applied in the order they were added, while
            // headers follow the HashMap's iteration order.
            for (String segment : pathSegments) {
                socket.addPathSegment(segment);
            }

            for (String param : queryParams) {
                socket.addQueryParam(param);
            }

            for (String key : headers.keySet()) {
                socket.addHeader(key, headers.get(key));
            }

            // Each call to build creates a separate socket from the same collected settings.
            return new SocketConnection(socket, this.builderListener);
        }
    }
}
