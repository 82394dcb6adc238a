/*
 * Shares one WebSocketFactory with every client it makes. Because clients create their sockets at
 * connect, a timeout set here affects any later connect.
 */
package unnamed;

import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;

/**
 * Makes SocketClients with the library's socket factory.
 */
public class SocketClientFactory {

    private final WebSocketFactory factory = new WebSocketFactory();

    public SocketClientFactory setConnectionTimeout(int timeoutMillis) {
        factory.setConnectionTimeout(timeoutMillis);
        return this;
    }

    public SocketClient createSocket(String url) throws IOException {
        return new SocketClient(factory, url);
    }
}
