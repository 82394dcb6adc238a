/*
 * Stand-in for the support chat API's conversation endpoints (not the real server), on the shared
 * HTTP server: POST /issues/{id}/messages/ and /preissues/{id}/messages/ keep the user's message
 * (a conversation the server has not seen is kept from its first message, with its "meta") and
 * answer it as stored;
 * POST /conversations/history/ answers the kept conversations older than the cursor, ten a page;
 * POST /faqs_suggestion_read/ keeps the read receipt; POST /attachments/{name} keeps a file that
 * GET /attachments/{name} serves. A request whose timestamp is more than a minute off the server
 * clock gets 422 with the server time in HS-UEpoch, as the client expects. With maxMessageBody set
 * (0, the default, is off), a message post whose body is longer than that many bytes gets 413 and
 * is not kept, as a server refuses an entity that is too large.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SupportConversations {
    /** Conversations by issue or preissue id. */
    public static final Map<String, JSONObject> issues = new LinkedHashMap<>();
    public static final List<Map<String, String>> readReceipts = new ArrayList<>();
    public static final Map<String, byte[]> attachments = new HashMap<>();
    public static volatile int maxMessageBody;
    private static int nextMessageId = 1;

    private SupportConversations() {
    }

    public static void register(HttpServer http) {
        http.createContext("/issues/", exchange -> messages(exchange, "issue"));
        http.createContext("/preissues/", exchange -> messages(exchange, "preissue"));
        http.createContext("/conversations/history/", SupportConversations::history);
        http.createContext("/faqs_suggestion_read/", SupportConversations::readReceipt);
        http.createContext("/attachments/", SupportConversations::attachment);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        return form(StandInServer.readBody(exchange));
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        StandInServer.reply(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** False (and a 422 sent) when the request's timestamp is off by more than a minute. */
    private static boolean timely(HttpExchange exchange, Map<String, String> form) throws IOException {
        double serverTime = System.currentTimeMillis() / 1000.0;
        String timestamp = form.get("timestamp");
        if (timestamp != null && Math.abs(Double.parseDouble(timestamp) - serverTime) > 60) {
            exchange.getResponseHeaders().set("HS-UEpoch", String.format(Locale.US, "%.3f", serverTime));
            json(exchange, 422, new JSONObject());
            return false;
        }
        return true;
    }

    private static void messages(HttpExchange exchange, String stage) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        byte[] body = StandInServer.readBody(exchange);
        Map<String, String> form = form(body);
        if (!"POST".equals(exchange.getRequestMethod()) || parts.length < 4 || !"messages".equals(parts[3])) {
            json(exchange, 404, new JSONObject());
            return;
        }
        if (maxMessageBody > 0 && body.length > maxMessageBody) {
            json(exchange, 413, new JSONObject());
            return;
        }
        if (!timely(exchange, form)) {
            return;
        }
        try {
            JSONObject message = new JSONObject();
            synchronized (issues) {
                JSONObject issue = issues.get(parts[2]);
                if (issue == null) {
                    issue = new JSONObject().put(stage.equals("issue") ? "id" : "preissue_id", parts[2])
                            .put("title", form.get("body")).put("status", "UNKNOWN").put("stage", stage)
                            .put("meta", form.get("meta")).put("messages", new JSONArray());
                    issues.put(parts[2], issue);
                }
                String createdAt = now();
                message.put("id", String.valueOf(nextMessageId++)).put("body", form.get("body")).put("type", form.get("type"))
                        .put("refers", form.get("refers")).put("origin", "mobile").put("author", form.get("uid"))
                        .put("created_at", createdAt);
                issue.getJSONArray("messages").put(message);
                issue.put("updated_at", createdAt);
            }
            json(exchange, 200, message);
        } catch (JSONException e) {
            json(exchange, 500, new JSONObject());
        }
    }

    private static void history(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (!timely(exchange, form)) {
            return;
        }
        String cursor = form.get("cursor");
        List<JSONObject> older = new ArrayList<>();
        synchronized (issues) {
            for (JSONObject issue : issues.values()) {
                String updatedAt = issue.optString("updated_at");
                if (cursor == null || updatedAt.compareTo(cursor) < 0) {
                    older.add(issue);
                }
            }
        }
        older.sort((a, b) -> b.optString("updated_at").compareTo(a.optString("updated_at")));
        try {
            JSONObject page = new JSONObject().put("issues", new JSONArray(older.subList(0, Math.min(10, older.size()))))
                    .put("has_older_messages", older.size() > 10);
            json(exchange, 200, page);
        } catch (JSONException e) {
            json(exchange, 500, new JSONObject());
        }
    }

    private static void readReceipt(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (!timely(exchange, form)) {
            return;
        }
        synchronized (readReceipts) {
            readReceipts.add(form);
        }
        json(exchange, 200, new JSONObject());
    }

    private static void attachment(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/attachments/".length());
        if ("POST".equals(exchange.getRequestMethod())) {
            attachments.put(name, StandInServer.readBody(exchange));
            json(exchange, 200, new JSONObject());
        } else if (attachments.containsKey(name)) {
            StandInServer.reply(exchange, 200, "application/octet-stream", attachments.get(name));
        } else {
            json(exchange, 404, new JSONObject());
        }
    }
}
