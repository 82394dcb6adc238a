/*
 * Stand-in for the crash and tracking collectors (not the real servers). Crash reports on
 * /crash/: a JSON body with an Upload-Json envelope header is an upload of the second crash
 * library, another body starting with "{" an SDK self-report, anything else a URL-encoded Base64
 * JSON array of reports; all are kept and answered {"ret":0}, an undecodable body {"ret":1}.
 * Install and event tracking on /tracking/<path>: the form fields are kept and answered
 * {"ret":"0"} (the token is not checked: its salt is a placeholder). While refusing is set (only
 * by a test's own call) both keep nothing and answer {"ret":1}, as a collector that turns a
 * report down.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CrashCollector {
    /** Decoded crash uploads: the JSON array text of each. */
    public static final List<String> crashReports = new CopyOnWriteArrayList<>();
    /** Uploads of the second crash library: {envelope header, JSON body} each. */
    public static final List<String[]> uploads = new CopyOnWriteArrayList<>();
    /** SDK self-reports: the {"et": stack} text of each. */
    public static final List<String> selfReports = new CopyOnWriteArrayList<>();
    /** Tracking posts: the form fields of each, with "_path" the path after /tracking/. */
    public static final List<Map<String, String>> trackingPosts = new CopyOnWriteArrayList<>();

    public static volatile boolean refusing;

    static void register(HttpServer http) {
        http.createContext("/crash/", CrashCollector::crash);
        http.createContext("/tracking/", CrashCollector::tracking);
    }

    private static void crash(HttpExchange exchange) throws IOException {
        String body = new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8);
        if (refusing) {
            StandInServer.replyJson(exchange, 200, "{\"ret\":1}");
            return;
        }
        String envelope = exchange.getRequestHeaders().getFirst("Upload-Json");
        if (envelope != null) {
            uploads.add(new String[] {envelope, body});
            StandInServer.replyJson(exchange, 200, "{\"ret\":0}");
            return;
        }
        if (body.startsWith("{")) {
            selfReports.add(body);
            StandInServer.replyJson(exchange, 200, "{\"ret\":0}");
            return;
        }
        try {
            String json = new String(Base64.getMimeDecoder().decode(URLDecoder.decode(body, "UTF-8")), StandardCharsets.UTF_8);
            if (!json.startsWith("[")) {
                throw new IllegalArgumentException("not a JSON array");
            }
            crashReports.add(json);
            StandInServer.replyJson(exchange, 200, "{\"ret\":0}");
        } catch (IllegalArgumentException e) {
            StandInServer.replyJson(exchange, 200, "{\"ret\":1}");
        }
    }

    private static void tracking(HttpExchange exchange) throws IOException {
        if (refusing) {
            StandInServer.readBody(exchange);
            StandInServer.replyJson(exchange, 200, "{\"ret\":1}");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("_path", exchange.getRequestURI().getPath().substring("/tracking/".length()));
        String body = new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        trackingPosts.add(fields);
        StandInServer.replyJson(exchange, 200, "{\"ret\":\"0\"}");
    }
}
