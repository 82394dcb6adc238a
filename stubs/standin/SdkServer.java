/*
 * Stand-in for the game's login/order socket server and the account HTTP API (not the real
 * servers). The socket side listens on 127.0.0.1:18081 and speaks SdkInvoker3's framing: handshake
 * 3 and 1100, server lists 2000/2001 (XML), logins 2010-2016, binds and password changes 2020-2024,
 * orders 3000-3002, codes 4000/4001 and 5000/5001. The HTTP side serves the account API that
 * SdkInvoker posts to, under /ca/ on the shared HTTP server. Both keep the accounts, codes and
 * orders they are sent and answer from them; requests are checked against the client's signatures
 * with the same placeholder salts. Codes are not sent anywhere: they are kept in codes (and logged).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MessageBuffer;

/**
 * Accepts connections on the socket port, each served on its own daemon thread, and adds the /ca/
 * and /patch/ handlers to the HTTP server that register is given. Each socket frame is read as a
 * type and a length-prefixed payload; decode turns the payload into ints and strings, and fieldsOf
 * names them from the FIELDS and SALTS tables and checks their signature. answer then picks the
 * reply by type, and writeFrame sends it, gzipping payloads over 1024 bytes; type 0 frames and
 * types answer does not handle get no reply. Accounts, codes, tickets, orders, patches and the id
 * counter are shared by both sides under the class lock, which answer and writeFrame take by being
 * static synchronized and the HTTP handlers take in synchronized blocks.
 */
public final class SdkServer {
    public static final int SOCKET_PORT = 18081;
    public static final String APP_KEY = "standin-app-key";
    static final String SALT_A = "<sign-salt-a>", SALT_B = "<sign-salt-b>", SALT_C = "<sign-salt-c>";
    /** The key the game signs its login-token post with (HttpLoginJL's md5 key argument). */
    public static final String GAME_LOGIN_KEY = "standin-game-key";
    static final String CA_SALT = "20150617", SMS_KEY = "<SMS_CLIENT_KEY>", REGISTER_KEY = "<REGISTER_CLIENT_KEY>",
            USER_CENTER_KEY = "<USER_CENTER_CLIENT_KEY>";

    /** One account; found by username, uid, mobile, email or guest device. */
    public static final class Account {
        public String uid, username, password, token, mobile, email, realname, idcard, nickname;
        public int status = 1;
    }

    public static final List<Account> accounts = new ArrayList<>();
    /** Codes sent to a mobile number or mail address, by that address. */
    public static final Map<String, String> codes = new HashMap<>();
    /** Tickets ("attach") given for a verified code, with the address they verify. */
    public static final Map<String, String> tickets = new HashMap<>();
    public static final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    /** Patch files served under /patch/ (MicroOutUpdate downloads), by their path below it. */
    public static final Map<String, byte[]> patches = new HashMap<>();
    /** Served in the 2000/2001 XML: notices and the server entries ("id|name|host|port|state"). */
    public static final Map<String, List<String>> serverList = new LinkedHashMap<>();
    private static int nextId = 1000;

    static {
        serverList.put("notice", new ArrayList<>(List.of("Welcome")));
        serverList.put("platformnotice", new ArrayList<>(List.of("")));
        serverList.put("server", new ArrayList<>(List.of("1|Server 1|127.0.0.1|18090|1")));
    }

    /** Field names in wire order before timestamp and sign; "-" marks a field outside the sign. */
    private static final Map<Integer, String[]> FIELDS = new HashMap<>();
    private static final Map<Integer, String> SALTS = new HashMap<>();

    private static void fields(String salt, String names, int... types) {
        for (int t : types) {
            FIELDS.put(t, names.split(" "));
            SALTS.put(t, salt);
        }
    }

    static {
        fields(null, "appid agent channel version attach", 1100);
        fields(SALT_A, "appid agent channel id idsign", 2010);
        fields(SALT_A, "appid agent channel id idsign extra deviceid type", 2011);
        fields(SALT_A, "appid agent channel mobile veritycode -attach", 2012);
        fields(SALT_A, "appid agent channel username password", 2013, 2014);
        fields(SALT_A, "appid agent channel unionid password", 2015);
        fields(SALT_B, "appid agent channel email veritycode -extra", 2016);
        fields(SALT_A, "appid agent channel mobile unionid code", 2020);
        fields(SALT_A, "appid agent channel username password -target -attach", 2021, 2024);
        fields(SALT_A, "appid agent channel username pid idcard realname", 2022);
        fields(SALT_A, "appid agent channel email unionid code", 2023);
        fields(SALT_B, "appid model agent channel uid serverid rolepk productid money extension title content", 3000);
        fields(SALT_B, "appid model agent channel orderid money extra paytype", 3001);
        fields(SALT_B, "appid model agent channel orderid extra paytype", 3002);
        fields(SALT_C, "appid model agent channel account target purpose code", 4000, 4001, 5000, 5001);
    }

    static void register(HttpServer http) throws IOException {
        final ServerSocket server = new ServerSocket(SOCKET_PORT, 16, InetAddress.getByName(StandInServer.HOST));
        daemon(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        http.createContext("/ca/", SdkServer::http);
        http.createContext("/patch/", ex -> {
            byte[] patch;
            synchronized (SdkServer.class) {
                patch = patches.get(ex.getRequestURI().getPath().substring("/patch/".length()));
            }
            StandInServer.reply(ex, patch == null ? 404 : 200, "application/octet-stream", patch == null ? new byte[0] : patch);
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-sdk");
        t.setDaemon(true);
        t.start();
    }

    public static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- socket

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int type = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (type == 0)
                    continue;
                List<Object> reply;
                try {
                    reply = answer(type, decode(payload));
                } catch (JSONException e) {
                    reply = error(type, 500);
                }
                if (reply != null)
                    writeFrame(out, type, reply);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The MessageBuffer payload: byte 5, short count, then 0x02 int32 or 0x03 u16 + UTF-8 items. */
    public static List<Object> decode(byte[] payload) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        in.readByte();
        int count = in.readUnsignedShort();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (in.readByte() == 2) {
                items.add(in.readInt());
            } else {
                byte[] b = new byte[in.readUnsignedShort()];
                in.readFully(b);
                items.add(new String(b, StandardCharsets.UTF_8));
            }
        }
        return items;
    }

    /** Server frame: type, body length, body = raw length (0: plain, else gunzipped size) + payload. */
    static synchronized void writeFrame(DataOutputStream out, int type, List<Object> items) throws IOException {
        MessageBuffer mb = new MessageBuffer();
        for (Object o : items) {
            if (o instanceof Integer)
                mb.writeInt((Integer) o);
            else
                mb.writeString(String.valueOf(o));
        }
        byte[] payload = mb.finish();
        int rawLength = 0;
        if (payload.length > 1024) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(payload);
            }
            rawLength = payload.length;
            payload = zipped.toByteArray();
        }
        out.writeInt(type);
        out.writeInt(4 + payload.length);
        out.writeInt(rawLength);
        out.write(payload);
        out.flush();
    }

    /** Names the request's fields; null when the signature does not match. */
    static Map<String, Object> fieldsOf(int type, List<Object> w) {
        String[] names = FIELDS.get(type);
        Map<String, Object> f = new HashMap<>();
        if (names == null) {
            return f;
        }
        StringBuilder signed = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            String name = names[i].replace("-", "");
            f.put(name, w.get(i));
            if (!names[i].startsWith("-"))
                signed.append(signed.length() == 0 ? "" : "&").append(name).append('=').append(w.get(i));
        }
        Object ts = w.get(names.length);
        String sign = (String) w.get(names.length + 1);
        String expected;
        if (type == 1100)
            expected = md5(signed + "&timestamp=" + ts + APP_KEY);
        else if (type >= 4000)
            expected = md5("" + w.get(4) + w.get(2) + w.get(3) + w.get(5) + ts + SALT_C);
        else
            expected = md5(signed + "&timestamp=" + ts + SALTS.get(type));
        return expected.equals(sign) ? f : null;
    }

    static synchronized List<Object> answer(int type, List<Object> w) throws JSONException {
        if (type == 3)
            return List.of(APP_KEY, "uuid-" + (nextId++), StandInServer.HOST, SOCKET_PORT, (int) (System.currentTimeMillis() / 1000), "none");
        if (type == 2000 || type == 2001)
            return List.of(200, serverListXml());
        Map<String, Object> f = fieldsOf(type, w);
        if (f == null)
            return type == 1100 ? List.of(403, "sign error", "", "") : error(type, 2);
        switch (type) {
            case 1100:
                return List.of(200, "success", "release",
                        "{\"android\":{\"enableNpcLogin\":false,\"enableNpcPay\":false,\"loginConfig\":63}}");
            case 2010:
                return login(find("guest", f.get("id")) != null ? find("guest", f.get("id")) : create(null, null, "guest", f.get("id")));
            case 2011: {
                String key = f.get("type") + ":" + f.get("id");
                Account a = find("username", key);
                return login(a != null ? a : create(key, null, null, null));
            }
            case 2012:
            case 2016: {
                String target = (String) (type == 2012 ? f.get("mobile") : f.get("email"));
                if (!target.equals(tickets.get(f.get("attach"))) && !f.get("veritycode").equals(codes.get(target)))
                    return error(type, 6);
                Account a = find(type == 2012 ? "mobile" : "email", target);
                if (a == null)
                    return login(create(target, null, type == 2012 ? "mobile" : "email", target));
                // every account bound to the number or address is offered (the child-account choice)
                List<Account> bound = new ArrayList<>();
                for (Account b : accounts)
                    if (target.equals(type == 2012 ? b.mobile : b.email))
                        bound.add(b);
                return login(bound.toArray(new Account[0]));
            }
            case 2013:
                if (find("username", f.get("username")) != null)
                    return error(type, 3);
                return login(create((String) f.get("username"), (String) f.get("password"), null, null));
            case 2014:
            case 2015: {
                Account a = type == 2014 ? find("username", f.get("username")) : find("uid", f.get("unionid"));
                if (a == null && type == 2014)
                    a = find("mobile", f.get("username"));
                if (a == null)
                    return error(type, 5);
                if (!a.password.equals(f.get("password")))
                    return error(type, type == 2014 ? 3 : 5);
                return login(a);
            }
            case 2020:
            case 2023: {
                String target = (String) (type == 2020 ? f.get("mobile") : f.get("email"));
                Account a = find("uid", f.get("unionid"));
                if (a == null || !f.get("code").equals(codes.get(target)))
                    return result(401, "verification failed", "");
                if (type == 2020)
                    a.mobile = target;
                else
                    a.email = target;
                return result(200, "bound", a.uid);
            }
            case 2021:
            case 2024: {
                Account a = find("username", f.get("username"));
                if (a == null)
                    a = find(type == 2021 ? "mobile" : "email", f.get("username"));
                if (a == null)
                    return List.of(504, "{\"code\":504,\"msg\":\"no such account\"}");
                a.password = (String) f.get("password");
                return result(200, "password changed", a.uid);
            }
            case 2022: {
                Account a = find("username", f.get("username"));
                if (a == null)
                    a = find("uid", f.get("username"));
                if (a == null)
                    return List.of(504, "{\"code\":504,\"msg\":\"no such account\"}");
                a.realname = (String) f.get("realname");
                a.idcard = (String) f.get("idcard");
                return result(200, "verified", a.uid);
            }
            case 3000: {
                Map<String, Object> order = new LinkedHashMap<>(f);
                String id = "SO" + (nextId++);
                order.put("orderid", id);
                order.put("state", "unpaid");
                orders.put(id, order);
                return List.of(200, new JSONObject(order).toString());
            }
            case 3001:
            case 3002: {
                Map<String, Object> order = orders.get(f.get("orderid"));
                if (order == null) {
                    order = new LinkedHashMap<>(f);
                    order.put("state", "unpaid");
                    orders.put((String) f.get("orderid"), order);
                }
                order.put("paytype", f.get("paytype"));
                order.put("extra", f.get("extra"));
                String payUrl = StandInServer.httpBase() + "/ca/pay?orderid=" + f.get("orderid");
                return List.of(200, type == 3001 ? payUrl
                        : new JSONObject(order).put("payurl", payUrl).toString());
            }
            case 4000:
            case 5000: {
                String code = String.valueOf(100000 + (nextId++ * 7919) % 900000);
                codes.put((String) f.get("target"), code);
                System.out.println("stand-in: code " + code + " for " + f.get("target"));
                return result(200, "code sent", "");
            }
            case 4001:
            case 5001: {
                String target = (String) f.get("target");
                if (!f.get("code").equals(codes.get(target)))
                    return result(401, "wrong code", null);
                String ticket = md5(target + nextId++);
                tickets.put(ticket, target);
                return result(200, "ok", ticket);
            }
            default:
                return null;
        }
    }

    private static List<Object> result(int code, String msg, String attach) throws JSONException {
        return List.of(200, new JSONObject().put("code", code).put("msg", msg).put("attach", attach).toString());
    }

    private static List<Object> error(int type, int ret) {
        return List.of(ret, "{\"code\":" + ret + ",\"msg\":{\"ret\":" + ret + "}}");
    }

    /** The login reply that LoginActivity.handleTokenResponse reads. */
    private static List<Object> login(Account... list) throws JSONException {
        Account a = list[0];
        if (a.status != 1)
            return error(0, 3);
        JSONObject extra = new JSONObject().put("username", a.username).put("password", a.password)
                .put("nickname", a.nickname == null ? a.username : a.nickname);
        JSONArray tokens = new JSONArray();
        for (Account t : list) {
            t.token = md5(t.uid + System.nanoTime());
            tokens.put(new JSONObject().put("uid", t.uid).put("token", t.token).put("status", t.status).put("pwd", t.password)
                    .put("aliasName", t.username));
        }
        return List.of(200, new JSONObject().put("extra", extra).put("tokens", tokens).toString());
    }

    public static Account find(String by, Object value) {
        for (Account a : accounts) {
            String v = by.equals("uid") ? a.uid : by.equals("mobile") ? a.mobile : by.equals("email") ? a.email
                    : by.equals("guest") ? (a.username.startsWith("guest") ? a.nickname : null) : a.username;
            if (v != null && v.equals(value))
                return a;
        }
        return null;
    }

    public static Account create(String username, String password, String kind, Object value) {
        Account a = new Account();
        a.uid = String.valueOf(nextId++);
        a.username = username != null ? username : (kind.equals("guest") ? "guest" : "u") + a.uid;
        a.password = password != null ? password : md5(a.uid).substring(0, 8);
        if ("guest".equals(kind))
            a.nickname = (String) value;
        else if ("mobile".equals(kind))
            a.mobile = (String) value;
        else if ("email".equals(kind))
            a.email = (String) value;
        accounts.add(a);
        return a;
    }

    private static String serverListXml() {
        StringBuilder sb = new StringBuilder("<root><ret>0</ret><msg>");
        for (Map.Entry<String, List<String>> e : serverList.entrySet()) {
            for (String v : e.getValue())
                sb.append('<').append(e.getKey()).append('>').append(escape(v)).append("</").append(e.getKey()).append('>');
        }
        return sb.append("</msg></root>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- HTTP account API

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                f.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return f;
    }

    private static void http(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/ca/".length());
        Map<String, String> f = form(new String(StandInServer.readBody(ex), StandardCharsets.UTF_8));
        if (f.containsKey("data") && path.startsWith("sms/"))
            f = form(new String(Base64.getMimeDecoder().decode(f.get("data")), StandardCharsets.UTF_8));
        JSONObject reply;
        synchronized (SdkServer.class) {
            try {
                reply = httpAnswer(path, f);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        if (reply == null) {
            String page = "<html><body><h3>" + path + "</h3><p>" + ex.getRequestURI().getQuery() + "</p></body></html>";
            StandInServer.reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } else {
            StandInServer.replyJson(ex, 200, reply.toString());
        }
    }

    static JSONObject httpAnswer(String path, Map<String, String> f) throws JSONException {
        String caSign = f.get("appid") + f.get("agent") + f.get("channel") + f.get("os") + f.get("deviceid") + f.get("timestamp");
        switch (path) {
            case "login/login":
            case "login/mobilelogin": {
                String user = path.equals("login/login") ? f.get("username") : f.get("mobile");
                if (!md5(caSign + user + f.get("password") + CA_SALT).equals(f.get("token")))
                    return new JSONObject().put("ret", 403).put("msg", "sign error");
                Account a = find(path.equals("login/login") ? "username" : "mobile", user);
                if (a == null)
                    return new JSONObject().put("ret", path.equals("login/login") ? 404 : 626).put("msg", "no such account");
                if (!a.password.equals(f.get("password")))
                    return new JSONObject().put("ret", 401).put("msg", "wrong password");
                return caAccount(a);
            }
            case "register/autoregister": {
                if (!md5(caSign + CA_SALT).equals(f.get("token")))
                    return new JSONObject().put("ret", 403).put("msg", "sign error");
                Account a = find("guest", f.get("deviceid"));
                return caAccount(a != null ? a : create(null, null, "guest", f.get("deviceid")));
            }
            case "sms/register":
            case "sms/resetpwd": {
                if (!md5(f.get("agent") + f.get("channel") + f.get("timestamp") + f.get("mobile") + SMS_KEY).equals(f.get("token")))
                    return new JSONObject().put("code", "403").put("msg", "sign error");
                String code = String.valueOf(100000 + (nextId++ * 7919) % 900000);
                codes.put(f.get("mobile"), code);
                System.out.println("stand-in: code " + code + " for " + f.get("mobile"));
                return new JSONObject().put("code", "0").put("msg", "code sent");
            }
            case "mobile/register": {
                String sign = f.get("agent") + f.get("channel") + f.get("os") + f.get("appid") + f.get("deviceid")
                        + f.get("mobile") + f.get("code") + REGISTER_KEY;
                if (!md5(sign).equals(f.get("token")) || !f.get("code").equals(codes.get(f.get("mobile"))))
                    return new JSONObject().put("ret", 401).put("msg", "verification failed");
                Account a = find("mobile", f.get("mobile"));
                a = a != null ? a : create(null, null, "mobile", f.get("mobile"));
                return new JSONObject().put("ret", 200).put("msg", caAccount(a));
            }
            case "email/code": {
                if (!md5(f.get("mail") + f.get("time") + f.get("gid") + USER_CENTER_KEY).equals(f.get("token")))
                    return new JSONObject().put("ret", 403).put("msg", "sign error");
                String code = String.valueOf(100000 + (nextId++ * 7919) % 900000);
                codes.put(f.get("mail"), code);
                System.out.println("stand-in: code " + code + " for " + f.get("mail"));
                return new JSONObject().put("ret", 200).put("msg", "code sent");
            }
            case "gamelogin": {
                String token = new String(Base64.getDecoder().decode(f.get("token").replace(' ', '+')), StandardCharsets.UTF_8);
                for (Account a : accounts) {
                    if (token.equals(a.token) && md5(token + GAME_LOGIN_KEY).equals(f.get("csign")))
                        return new JSONObject().put("ret", 0).put("uid", a.uid).put("username", a.username);
                }
                return new JSONObject().put("ret", 1).put("msg", "invalid token");
            }
            case "email/resetpwd":
            case "mobile/resetpwd": {
                String target = path.startsWith("email") ? f.get("mail") : f.get("mobile");
                String sign = target + f.get("time") + f.get("gid") + f.get("coder") + f.get("pwd") + USER_CENTER_KEY;
                Account a = find(path.startsWith("email") ? "email" : "mobile", target);
                if (!md5(sign).equals(f.get("token")))
                    return new JSONObject().put("ret", 0).put("msg", "sign error");
                if (a == null)
                    return new JSONObject().put("ret", 2).put("msg", "no such account");
                if (!f.get("coder").equals(codes.get(target)))
                    return new JSONObject().put("ret", 5).put("msg", "wrong code");
                a.password = f.get("pwd");
                return new JSONObject().put("ret", 200).put("msg", "password changed");
            }
            default:
                return null;
        }
    }

    /** The CA login answer: ret 200 and the account fields that LoginActivity hands on. */
    private static JSONObject caAccount(Account a) throws JSONException {
        a.token = md5(a.uid + System.nanoTime());
        return new JSONObject().put("ret", 200).put("username", a.username).put("password", a.password)
                .put("authtoken", a.token).put("data", a.uid);
    }
}
