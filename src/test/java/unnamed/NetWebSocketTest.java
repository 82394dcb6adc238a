/*
 * Runs a WebSocketServer on a loopback port and connects a SocketConnection client to it,
 * recording the listener callbacks in order. The exchange helper sends one message to a new server
 * and returns what that server last received, so each test checks both the client's events and the
 * server's side.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** The loopback link server (WebSocketServer) answering the WebSocket client (SocketConnection). */
public class NetWebSocketTest {

    static class Recorder implements ConnectionListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onOpen(SocketConnection conn) {
            events.add("open");
        }

        public void onConnected() {
            // Records the word closed; exchange waits for this entry as the end of one
            // conversation.
            events.add("closed");
        }

        public void onMessage(SocketConnection conn, String text) {
            events.add("message " + text);
        }

        public void onError(SocketConnection conn, String err) {
            events.add("error");
        }
    }

    private static String exchange(String message) throws Exception {
        WebSocketServer server = new WebSocketServer(null, null);
        try {
            // The client is built only after the server status reads -2.
            NetTcpTest.waitFor(() -> server.getStatus() == -2);
            Recorder recorder = new Recorder();
            SocketConnection connection = new SocketConnection.Builder(
                    "ws://127.0.0.1:" + server.serverSocket.getLocalPort())
                    .path("link").query("a=1").timeout(5000).listener(recorder).build();
            connection.connect();
            connection.send(message);
            NetTcpTest.waitFor(() -> recorder.events.contains("closed"));
            // One reply followed by closed shows the server answers a single message and then ends
            // the connection.
            assertEquals("[open, message {\"ret\":200, \"success\"}, closed]", recorder.events.toString());
            assertEquals(0, server.getStatus());
            return server.getLastMessage();
        } finally {
            // Stopped in finally so a failing assertion does not leave the server listening.
            server.stop();
        }
    }

    @Test
    public void linkServerTakesOneMessagePerConnection() throws Exception {
        assertEquals("token-1", exchange("token-1"));
        StringBuilder longToken = new StringBuilder();
        // Appending ten characters while the length is under 3000 stops at exactly 3000
        // characters.
        while (longToken.length() < 3000) {
            longToken.append("0123456789");
        }
        assertEquals(longToken.toString(), exchange(longToken.toString()));
    }

    @Test
    public void unreachableServerIsReportedAsError() throws Exception {
        Recorder recorder = new Recorder();
        SocketConnection connection = new SocketConnection.Builder("ws://127.0.0.1:1")
                .timeout(2000).listener(recorder).build();
        connection.connect();
        // Nothing waits after connect, so the error must already be recorded when connect returns;
        // the event list serves as the failure message.
        assertTrue(recorder.events.toString(), recorder.events.contains("error"));
    }
}
