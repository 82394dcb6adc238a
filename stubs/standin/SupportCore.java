/*
 * Stand-in for the support chat API's user and analytics endpoints (not the real server), on the
 * shared HTTP server. It keeps what it is sent and answers from that:
 * POST /profiles/ keeps a user's profile (by "uid", else "did"); POST /update-push-token/ keeps the
 * user's push token; PUT /clear-profile/ drops the profile and remembers the user as cleared, so
 * later requests for that user get 404; POST /clear-idempotent-cache/ keeps the request ids it is
 * asked to forget; POST /events/ keeps each analytics batch. With requireAuthToken on, a request
 * for an identified user ("uid") needs "user_auth_token" (401 "missing user auth token") matching
 * the first token the user was seen with (401 "invalid user auth token"). A request whose
 * timestamp is more than a minute off the server clock gets 422 with the server time in HS-UEpoch.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class SupportCore {
    public static final Map<String, Map<String, String>> profiles = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    public static final Map<String, String> pushTokens = Collections.synchronizedMap(new HashMap<String, String>());
    public static final Set<String> clearedUsers = Collections.synchronizedSet(new HashSet<String>());
    public static final List<String> clearedRequestIds = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Map<String, String>> eventBatches = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public static final Map<String, String> authTokens = Collections.synchronizedMap(new HashMap<String, String>());
    public static volatile boolean requireAuthToken;

    private SupportCore() {
    }

    public static void register(HttpServer http) {
        http.createContext("/profiles/", exchange -> handle(exchange, "POST", SupportCore::profile));
        http.createContext("/update-push-token/", exchange -> handle(exchange, "POST", SupportCore::pushToken));
        http.createContext("/clear-profile/", exchange -> handle(exchange, "PUT", SupportCore::clearProfile));
        http.createContext("/clear-idempotent-cache/", exchange -> handle(exchange, "POST", SupportCore::clearIdempotentCache));
        http.createContext("/events/", exchange -> handle(exchange, "POST", SupportCore::events));
    }

    private interface Action {
        int run(String user, Map<String, String> form);
    }

    private static void handle(HttpExchange exchange, String method, Action action) throws IOException {
        if (!method.equals(exchange.getRequestMethod())) {
            StandInServer.reply(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> form = form(exchange);
        double serverTime = System.currentTimeMillis() / 1000.0;
        String timestamp = form.get("timestamp");
        if (timestamp != null && Math.abs(Double.parseDouble(timestamp) - serverTime) > 60) {
            exchange.getResponseHeaders().set("HS-UEpoch", String.format(Locale.US, "%.3f", serverTime));
            StandInServer.reply(exchange, 422, "text/plain", new byte[0]);
            return;
        }
        String uid = form.get("uid");
        String user = uid != null ? uid : form.get("did");
        if (uid != null && requireAuthToken) {
            String token = form.get("user_auth_token");
            if (token == null) {
                StandInServer.reply(exchange, 401, "text/plain", "missing user auth token".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String kept = authTokens.get(uid);
            if (kept == null) {
                authTokens.put(uid, token);
            } else if (!kept.equals(token)) {
                StandInServer.reply(exchange, 401, "text/plain", "invalid user auth token".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        if (user != null && clearedUsers.contains(user)) {
            StandInServer.reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        StandInServer.reply(exchange, action.run(user, form), "text/plain", new byte[0]);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static int profile(String user, Map<String, String> form) {
        if (user == null) {
            return 400;
        }
        profiles.put(user, form);
        return 200;
    }

    private static int pushToken(String user, Map<String, String> form) {
        if (user == null || form.get("token") == null) {
            return 400;
        }
        pushTokens.put(user, form.get("token"));
        return 200;
    }

    private static int clearProfile(String user, Map<String, String> form) {
        if (user == null) {
            return 400;
        }
        profiles.remove(user);
        pushTokens.remove(user);
        clearedUsers.add(user);
        return 200;
    }

    private static int clearIdempotentCache(String user, Map<String, String> form) {
        String ids = form.get("request_ids");
        if (ids == null) {
            return 400;
        }
        clearedRequestIds.add(ids);
        return 200;
    }

    private static int events(String user, Map<String, String> form) {
        if (form.get("e") == null) {
            return 400;
        }
        eventBatches.add(form);
        return 200;
    }
}
