/*
 * Stand-in for the servers this project talks to and that can't be had here (the game's
 * login/order socket server, the account HTTP API, the crash and tracking collectors, the support
 * chat API). Not the real servers: one plain process on 127.0.0.1 that keeps what it is sent and
 * answers from that. The URL_* string resources and the script arguments that name servers point
 * here. Started by the README's start command and by the tests that need it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public final class StandInServer {
    public static final String HOST = "127.0.0.1";
    /** HTTP: account API, collectors, support chat API. */
    public static final int HTTP_PORT = 18080;

    private static StandInServer running;

    private final HttpServer http;

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), HTTP_PORT), 64);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        // Each served area registers its handlers here.
        CrashCollector.register(http);
        NetPeers.register(http);
        SdkServer.register(http);
        SupportConversations.register(http);
        SupportCore.register(http);
        http.start();
    }

    /** Starts the stand-in once per process; later calls return the running one. */
    public static synchronized StandInServer start() {
        if (running == null) {
            try {
                running = new StandInServer();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not start on " + HOST, e);
            }
        }
        return running;
    }

    public HttpServer http() {
        return http;
    }

    public static String httpBase() {
        return "http://" + HOST + ":" + HTTP_PORT;
    }

    public static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void replyJson(HttpExchange exchange, int status, String json) throws IOException {
        reply(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Keeps the process up for a manual run: java standin.StandInServer */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on " + httpBase());
        Thread.currentThread().join();
    }
}
