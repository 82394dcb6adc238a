/*
 * Builds and sends account requests to remote servers: guest registration, username and mobile
 * login, SMS codes, mobile registration, and password reset by mail or phone. initParams stores
 * the shared string parameters once in the static params map, and every request method reads
 * agent, channel, os, deviceid and often appid from it, so initParams must run first. Each method
 * joins fields into a string, hashes it into a token with MD5, builds a form body and sends it
 * through postToServers. Methods that return a map pass the reply to parseResponse, which flattens
 * a JSON tree into name-value pairs.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SdkInvoker {

    /**
     * Every request method reads from this map, so it must be filled by initParams before any of
     * them is called.
     */
    public static Map<String, String> params;

    /**
     * Reads args as alternating keys and values; an odd length logs and returns without touching
     * params. Pairs in more are added afterwards, so a key there overrides the same key in args:
     * args {"os","android"} with more {"os","ios"} leaves os=ios.
     */
    public static void initParams(String[] args, String... more) {
        if(args.length % 2 != 0) {
            Logger.debug("SdkInvoker", "CA initparams, args.length错误");
            return;
        }
        // Each call builds a fresh map, so parameters from an earlier call are not kept.
        params = new HashMap<String, String>();
        for(int i = 0; i < args.length; i += 2) {
            String key = args[i];
            String value = args[i + 1];
            params.put(key, value);
        }
        if(more != null) {
            for(int i = 0; i < more.length; i += 2) {
                String key = more[i];
                String value = more[i + 1];
                Logger.debug("SdkInvoker", key + ":" + value);
                params.put(key, value);
            }
        }
    }

    /**
     * Set by login to record which route it finally took, "mobile" or "username"; empty until
     * login runs.
     */
    public static String loginType = "";

    /**
     * 登录SDK Server, 先根据账号情况调用mobilelogin或login接口
     *
     * @return 响应参数
     */
    public static Map<String, String> login(Context context) {
        Map<String, String> map = null;
        String username = params.get("username");
        String password;
        // A username that looks like a phone number tries the mobile login first. A ret of "626"
        // in that reply falls through to the username login below; any other reply is returned as
        // is, and a failed request returns null.
        if(InputValidator.isPhoneNumber(username)) {
            loginType = "mobile";
            map = loginByMobile(context);
            if(map == null) {
                return null;
            }
            String ret = map.get("ret");
            if("626".equalsIgnoreCase(ret)) {
                loginType = "username";
            } else {
                return map;
            }
        } else {
            loginType = "username";
        }
        password = params.get("password");
        String appid = params.get("appid");
        String gameId = params.get("agent");
        String channel = params.get("channel");
        String os = params.get("os");
        String deviceid = params.get("deviceid");

        // Seconds since the epoch as a decimal string; the same value goes into both the token and
        // the body.
        String timestamp = (System.currentTimeMillis() / 1000) + "";

        StringBuilder sb = new StringBuilder();
        // The token input is the raw values joined in this fixed order with no separators, so the
        // server must rebuild it in the same order; appid "7", agent "g", channel "c", os
        // "android", deviceid "d1", timestamp "1000", username "u" and password "p" give
        // "7gcandroidd11000up".
        sb.append(appid).append(gameId).append(channel).append(os).append(deviceid)
                .append(timestamp).append(username).append(password);
        // This salted hash takes the context, unlike the md5Hex with an appended fixed key that
        // the code and reset methods below use.
        String token = Md5Utils.getSaltedMd5(context, sb.toString());
        Logger.debug("SdkInvoker", "md5:" + token);

        sb = new StringBuilder();
        sb.append("appid=").append(appid).append("&agent=").append(URLEncoder.encode(gameId)).append("&channel=")
                .append(URLEncoder.encode(channel)).append("&os=").append(URLEncoder.encode(os)).append("&deviceid=")
                .append(URLEncoder.encode(deviceid)).append("&timestamp=").append(timestamp).append("&username=")
                .append(username).append("&password=").append(URLEncoder.encode(password)).append("&token=")
                .append(URLEncoder.encode(token));
        String data = sb.toString();

        // Tries each base URL in UrlConfig.caUrls with "login/login" appended and a ten-second
        // timeout; if every server fails, parseResponse turns the null reply into a null map.
        String response = postToServers(UrlConfig.caUrls, "login/login", data, 10000);
        map = parseResponse(response);

        return map;
    }

    /**
     * 手机号登录
     *
     * @return 响应参数
     */
    public static Map<String, String> loginByMobile(Context context) {
        String appid = params.get("appid");
        String gameId = params.get("agent");
        String channel = params.get("channel");
        String os = params.get("os");
        String deviceid = params.get("deviceid");

        String timestamp = (System.currentTimeMillis() / 1000) + "";

        String phoneNo = params.get("username");
        String password = params.get("password");

        StringBuilder sb = new StringBuilder();
        sb.append(appid).append(gameId).append(channel).append(os).append(deviceid)
                .append(timestamp).append(phoneNo).append(password);
        String token = Md5Utils.getSaltedMd5(context, sb.toString());
        Logger.debug("SdkInvoker", "md5:" + token);

        sb = new StringBuilder();
        sb.append("appid=").append(appid).append("&agent=").append(URLEncoder.encode(gameId)).append("&channel=")
                .append(URLEncoder.encode(channel)).append("&os=").append(URLEncoder.encode(os)).append("&deviceid=")
                .append(URLEncoder.encode(deviceid)).append("&timestamp=").append(timestamp).append("&mobile=")
                .append(phoneNo).append("&password=").append(URLEncoder.encode(password)).append("&token=")
                .append(URLEncoder.encode(token));
        String data = sb.toString();

        // Uses the same token and body layout as the username login, but sends the phone number
        // under the field mobile and posts to "login/mobilelogin".
        String response = postToServers(UrlConfig.caUrls, "login/mobilelogin", data, 10000);
        Map<String, String> map = parseResponse(response);
        return map;
    }

    /**
     * 发送邮箱修改密码验证码
     *
     * @param email   邮箱
     * @return 响应结果
     */
    public static String sendEmailCode(Context context, String email) {
        String gameId = params.get("agent");
        String channel = params.get("channel");
        String os = params.get("os");
        String deviceid = params.get("deviceid");
        String timestamp = (System.currentTimeMillis() / 1000) + "";

        StringBuilder sb = new StringBuilder();
        // The token input is the email, the timestamp, the literal "18" and a fixed client key,
        // hashed without salt; "18" is also sent as gid in the body, so both places must change
        // together.
        sb.append(email).append(timestamp).append("18").append("<USER_CENTER_CLIENT_KEY>");
        String token = Md5Utils.md5Hex(sb.toString());
        Logger.debug("SdkInvoker", "md5:" + token);

        sb = new StringBuilder();
        // In this body the timestamp is named time rather than timestamp, and the address is sent
        // as mail.
        sb.append("gid=").append("18")
                .append("&agent=").append(URLEncoder.encode(gameId)).append("&channel=")
                .append(URLEncoder.encode(channel)).append("&os=")
                .append(URLEncoder.encode(os)).append("&deviceid=")
                .append(URLEncoder.encode(deviceid)).append("&time=")
                .append(timestamp).append("&mail=").append(URLEncoder.encode(email))
                .append("&token=").append(URLEncoder.encode(token));

        String data = sb.toString();
        // Returns the raw reply text rather than a parsed map, or null when every server in
        // UrlConfig.emailCodeUrls fails.
        return postToServers(UrlConfig.emailCodeUrls, "", data, 10000);
    }

    /**
     * 发送手机短信
     *
     * @param context 上下文
     * @param mobile  手机号
     */
    public static Map<String, String> sendSmsCode(Context context, String Url, String mobile) {

        String gameId = params.get("agent");
        String channel = params.get("channel");
        String os = params.get("os");
        String deviceid = params.get("deviceid");
        String timestamp = (System.currentTimeMillis() / 1000) + "";

        StringBuilder sb = new StringBuilder();
        // The token covers agent, channel, timestamp, mobile and a fixed key, but not os or
        // deviceid, even though those two are sent in the body.
        sb.append(gameId).append(channel).append(timestamp).append(mobile).append("<SMS_CLIENT_KEY>");
        String token = Md5Utils.md5Hex(sb.toString());
        Logger.debug("SdkInvoker", "md5:" + token);

        sb = new StringBuilder();
        sb.append("agent=").append(gameId)
                .append("&channel=").append(channel)
                .append("&os=").append(os)
                .append("&deviceid=").append(deviceid)
                .append("&timestamp=").append(timestamp)
                .append("&mobile=").append(mobile)
                .append("&token=").append(token);

        String data = sb.toString();
        // The whole form body is Base64-encoded, then URL-encoded, and sent as the single field
        // data; the newlines added by Base64.DEFAULT become %0A in the process.
        data = "data=" + URLEncoder.encode(base64Encode(data));

        // The caller's URL gets the URL-encoded Base64 of UrlConfig.appTitle appended, and it is
        // the only server tried.
        String realUrl = Url + URLEncoder.encode(base64Encode(UrlConfig.appTitle));
        String response = postToServers(new String[]{realUrl}, "", data, 10000);
        Map<String, String> map = parseResponse(response);
        return map;
    }

    public static String registerByMobile(Context context, String url, String phoneNo, String code) {

        String agent = params.get("agent");
        String channel = params.get("channel");
        String os = params.get("os");
        String deviceid = params.get("deviceid");
        String appid = params.get("appid");
        String timestamp = (System.currentTimeMillis() / 1000) + "";

        StringBuilder sb = new StringBuilder();
        // The timestamp goes in the body but not the token, which hashes agent, channel, os,
        // appid, deviceid, phone number and code followed by a fixed key.
        sb.append(agent).append(channel).append(os).append(appid).append(deviceid).append(phoneNo).append(code).append("<REGISTER_CLIENT_KEY>");
        String token = Md5Utils.md5Hex(sb.toString());
        Logger.debug("SdkInvoker", "md5:" + token);

        sb = new StringBuilder();
        sb.append("agent=").append(agent)
                .append("&channel=").append(channel)
                .append("&os=").append(os)
                .append("&deviceid=").append(deviceid)
                .append("&timestamp=").append(timestamp)
                .append("&mobile=").append(phoneNo)
                .append("&code=").append(code)
                .append("&appid=").append(appid)
                .append("&token=").append(token);

        String data = sb.toString();
        String realUrl = url + URLEncoder.encode(base64Encode(UrlConfig.appTitle));
        // Returns the raw reply text, or null if the request failed.
        return postToServers(new String[]{realUrl}, "", data, 10000);
    }

    /**
     * 通过邮箱重置密码
     */
    public static String resetPasswordByMail(Context context, String email, String code, String pwd) {
        String agent = params.get("agent");
        String channel = params.get("channel");
        String os = params.get("os");
        String deviceid = params.get("deviceid");
        String timestamp = (System.currentTimeMillis() / 1000) + "";

        StringBuilder sb = new StringBuilder();
        // The token input order is email, timestamp, the gid "18", code, new password, then the
        // key; the body sends the code under the field name coder.
        sb.append(email).append(timestamp).append("18").append(code)
                .append(pwd).append("<USER_CENTER_CLIENT_KEY>");
        String token = Md5Utils.md5Hex(sb.toString());
        Logger.debug("SdkInvoker", "md5:" + token);

        sb = new StringBuilder();
        sb.append("gid=").append("18")
                .append("&agent=").append(URLEncoder.encode(agent)).append("&channel=")
                .append(URLEncoder.encode(channel)).append("&os=")
                .append(URLEncoder.encode(os)).append("&deviceid=")
                .append(URLEncoder.encode(deviceid)).append("&time=")
                .append(timestamp).append("&mail=").append(URLEncoder.encode(email))
                .append("&coder=").append(URLEncoder.encode(code))
                .append("&pwd=").append(URLEncoder.encode(pwd))
                .append("&token=").append(URLEncoder.encode(token));

        String data = sb.toString();
        return postToServers(UrlConfig.emailResetUrls, "", data, 10000);
    }

    /**
     * 通过手机重置密码
     */
    public static String resetPasswordByMobile(Context context, String url, String phoneNo, String code, String pwd) {
        // The game id comes from UrlConfig.realNameGameId rather than the literal "18" used by the
        // mail reset, and the same value is used in both the token and gid.
        String gameId = UrlConfig.realNameGameId;
        String agent = params.get("agent");
        String channel = params.get("channel");
        String os = params.get("os");
        String deviceid = params.get("deviceid");
        String timestamp = (System.currentTimeMillis() / 1000) + "";

        StringBuilder sb = new StringBuilder();
        sb.append(phoneNo).append(timestamp).append(gameId).append(code)
                .append(pwd).append("<USER_CENTER_CLIENT_KEY>");
        String token = Md5Utils.md5Hex(sb.toString());
        Logger.debug("SdkInvoker", "md5:" + token);

        sb = new StringBuilder();
        sb.append("gid=").append(gameId)
                .append("&agent=").append(URLEncoder.encode(agent)).append("&channel=")
                .append(URLEncoder.encode(channel)).append("&os=")
                .append(URLEncoder.encode(os)).append("&deviceid=")
                .append(URLEncoder.encode(deviceid)).append("&time=")
                .append(timestamp).append("&mobile=").append(URLEncoder.encode(phoneNo))
                .append("&coder=").append(URLEncoder.encode(code))
                .append("&pwd=").append(URLEncoder.encode(pwd))
                .append("&token=").append(URLEncoder.encode(token));

        String data = sb.toString();
        String realUrl = url + URLEncoder.encode(base64Encode(UrlConfig.appTitle));
        return postToServers(new String[]{realUrl}, "", data, 10000);
    }

    /**
     * 匿名注册
     *
     * @return 响应参数, 包含用户信息
     */
    public static Map<String, String> registerGuest(Context context) {

        String gameId = params.get("agent");
        String channel = params.get("channel");
        String os = params.get("os");
        String appid = params.get("appid");
        String timestamp = (System.currentTimeMillis() / 1000) + "";
        String deviceid = params.get("deviceid");
        // String concatenation turns a missing parameter into the text "null" inside the token
        // input.
        String sign = appid + gameId + channel + os + deviceid + timestamp;
        String token = Md5Utils.getSaltedMd5(context, sign);

        StringBuilder sb = new StringBuilder();
        sb.append("appid=").append(appid).append("&agent=").append(URLEncoder.encode(gameId)).append("&channel=")
                .append(URLEncoder.encode(channel)).append("&os=").append(URLEncoder.encode(os)).append("&deviceid=")
                .append(URLEncoder.encode(deviceid)).append("&token=").append(URLEncoder.encode(token)).append("&timestamp=").append(timestamp);

        String data = sb.toString();
        String response = postToServers(UrlConfig.caUrls, "register/autoregister", data, 10000);

        Map<String, String> map = parseResponse(response);
        // Marks the parsed reply with isGuest=true so callers can tell guest accounts apart; a
        // null reply stays null.
        if(map != null) {
            map.put("isGuest", "true");
        }
        return map;
    }

    /**
     * Encodes the UTF-8 bytes with Base64.DEFAULT, so output longer than 76 characters is split by
     * newlines and ends with one; returns null if UTF-8 is reported unsupported.
     */
    private static String base64Encode(String content) {
        String data = null;
        try {
            data = new String(Base64.encode(content.getBytes("utf-8"), Base64.DEFAULT), "utf-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Tries the URLs in array order, appending path to each, and returns the first non-null reply;
     * an empty string counts as a reply and stops the loop. Returns null when every attempt fails
     * or urls is empty.
     */
    public static String postToServers(String[] urls, String path, String data, int timeOut) {
        String webResponse;
        for(int i = 0; i < urls.length; i++) {
            String url = urls[i] + path;
            Logger.debug("SdkInvoker", url);

            webResponse = HttpPoster.postRequest(url, data, timeOut);

            Logger.debug("SdkInvoker", webResponse + "");
            if(webResponse != null) {
                return webResponse;
            }
        }
        return null;
    }

    /**
     * Returns null for a null, empty, whitespace-only or unparseable reply; otherwise returns a
     * LinkedHashMap filled in tree order.
     */
    public static Map<String, String> parseResponse(String webResponse) {

        Map<String, String> returnParams = new LinkedHashMap<String, String>();
        try {
            if(webResponse == null || webResponse.trim().length() == 0) {
                returnParams = null;
            } else {
                Json json = JsonParser.parse(webResponse);
                flattenJson(json.getRoot(), returnParams);
            }
        } catch(ParseException ex) {
            ex.printStackTrace();
            returnParams = null;
        }
        return returnParams;
    }

    /**
     * Stores the node's name and value, then recurses depth-first into its children, starting with
     * the root. A later node with the same name overwrites the earlier value, but the key keeps
     * its first position in the LinkedHashMap.
     */
    public static void flattenJson(ResponseNode node, Map<String, String> params) {
        params.put(node.getName(), node.getValue());
        Iterator<ResponseNode> children = node.getChildren().iterator();
        while(children.hasNext()) {
            flattenJson(children.next(), params);
        }
    }

}
