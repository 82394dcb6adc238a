/*
 * Builds and sends the client's requests for login, account binding, password change, real-name
 * checks, orders and server lists as numbered binary messages over one MessageDispatcher
 * connection, and hands each decoded reply to a RequestManager listener. Most send methods sign
 * their fields with an MD5 digest of a formatted string that ends in a timestamp and a fixed salt
 * or key, then write the same values in a fixed order into a MessageBuffer. connect() registers
 * inner MessageHandler classes, each bound by getMessageTypes to the type of one reply, and most
 * of them forward a code and a text under that type. Replies also update shared state: the
 * initialized flag, the mode and version overrides set by the 1100 reply and read by resolveMode
 * and resolveVersion, and the parsed server maps read by getServerList and getServerPageList.
 * setListener must come before init, which stores host and port and connects, because the
 * connection callback and every handler call the listener.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.zenravio.sdk.receiver.NetBroadcastReceiver;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInvoker3 {
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static SdkInvoker3 instance;
    /**
     * Receives every handler's onResult and the disconnect notice; the state callback and the
     * handlers call it without a null check, so it has to be set before connect runs.
     */
    private RequestManager listener;
    /**
     * Non-null from connect until stop; connect returns early while it is set, and every send
     * method dereferences it, so sending before connect or after stop throws a
     * NullPointerException.
     */
    private MessageDispatcher socketClient;
    /**
     * Default endpoint, replaced by init with the host and port passed in params before it
     * connects.
     */
    private String serverHost = "192.168.1.119";
    private int serverPort = 80;
    /**
     * Node names mapped to value lists, parsed from the text of a 200 reply to message 2000; stays
     * null until that reply arrives and is read by getServerList.
     */
    private Map<String, List<String>> serverLists;
    /**
     * Context for the device id lookups and for the preference store used by InitConfigHandler;
     * set by init.
     */
    public Activity activity;
    /**
     * Parsed from the text of every reply to message 2001, whatever its code; read by
     * getServerPageList.
     */
    private Map<String, List<String>> resultMap;
    /**
     * Cleared by connect, stop and any connection state other than connected; set by the handlers
     * for message types 3 and 10.
     */
    public boolean initialized = false;
    /**
     * Sent as the version field of message 1100 and placed in that message's signature.
     */
    private int sdkVersion = 1;
    /**
     * Both stay null until a successful 1100 reply names the mode "debug", "review" or "release";
     * from then on resolveMode and resolveVersion return these values instead of the caller's.
     */
    private String mode = null;
    private String version = null;
    /**
     * Holds the parsed JSON config from the 1100 reply, or from its stored copy, only while it
     * contains an "android" object; otherwise it is set back to null.
     */
    public JSONObject serverConfig = null;
    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so the thread that
     * first calls getInstance needs one or construction throws.
     */
    Handler handler = new Handler();

    /**
     * Lazily creates the single instance; later calls return that same object.
     */
    public static SdkInvoker3 getInstance() {
        if (instance == null)
            instance = new SdkInvoker3();
        return instance;
    }

    public void setListener(RequestManager listener) {
        this.listener = listener;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private SdkInvoker3() {
    }

    /**
     * Returns at once while a dispatcher exists, so a repeated call keeps the current connection;
     * restart clears it first through stop. Otherwise it resets initialized, registers the reply
     * handlers and starts the dispatcher with the stored host and port.
     */
    public void connect() {
        if (this.socketClient != null) {
            return;
        }
        this.initialized = false;
        Log.i("SdkInvoker", "connet " + this.serverHost + "   " + this.serverPort);
        ConnectConfig cfg = new ConnectConfig(this.serverHost, this.serverPort, 5 * 1000, 20 * 1000, 1000 * 10);
        // Each handler claims the reply types from its getMessageTypes; GenericCodeHandler is
        // created twice to cover 2013 and 2014, the types sendLoginRegCmd can be given.
        List handlers = new ArrayList();
        handlers.add(new ServerConfigHandler());
        handlers.add(new ConnectHandler());
        handlers.add(new InitHandler());
        handlers.add(new ServerListHandler());
        handlers.add(new ServerPageListHandler());
        handlers.add(new GuestLoginHandler());
        handlers.add(new GenericCodeHandler(2013));
        handlers.add(new GenericCodeHandler(2014));
        handlers.add(new ThirdLoginHandler());
        handlers.add(new ThirdOrderHandler());
        handlers.add(new OrderHandler());
        handlers.add(new ReqCodeReplayHandler());
        handlers.add(new VerifyCodeReplayHandler());
        handlers.add(new CodeLoginHandler());// 验证码登录
        handlers.add(new PreOrderHandler());
        handlers.add(new InitConfigHandler());
        handlers.add(new ReqEmailCodeHandler());
        handlers.add(new PhoneBindHandler());
        handlers.add(new VerifyEmailCodeHandler());
        handlers.add(new EmailBindHandler());
        handlers.add(new EmailModPwdHandler());
        handlers.add(new PhoneModPwdHandler());
        handlers.add(new RealNameAuthHandler());
        handlers.add(new LoginEmailHandler());
        handlers.add(new LoginPassportHandler());
        // A state whose name is not exactly CONNECT_CONNECTED clears initialized and reports a
        // disconnect; the else branch is reached only when the name equals CONNECT_CONNECTED, and
        // there it sends the type 3 handshake at once.
        this.socketClient = new MessageDispatcher(cfg, handlers, new ConnectionListener2() {
            @Override
            public void onStateChanged(ConnectionListener2.ConnectState state) {
                Logger.info("SdkInvoker", "socket state:" + state);
                if (!state.toString().equals("CONNECT_CONNECTED")) {
                    SdkInvoker3.this.initialized = false;
                    SdkInvoker3.this.listener.onDisconnected();
                } else if ((state.toString().contains("CONNECTED"))) {
                    SdkInvoker3.this.sendCmd3(null);
                }
            }
        });
        // Started only after every handler is in the list, so replies that arrive right after
        // connecting already have a handler.
        this.socketClient.start();
    }

    /**
     * Handshake sent by the connection callback with null: the argument is only logged, the
     * payload holds just the device brand string, carries no signature, and ConnectHandler decodes
     * the type 3 reply.
     */
    public void sendCmd3(Object[] msgContent) {
        Logger.info("SdkInvoker", "send3Cmd:" + Arrays.toString(msgContent));
        String extdata = DeviceInfo.getBrand();
        MessageBuffer mb = new MessageBuffer();
        mb.writeString(extdata);
        Message4 msg = new Message4(3, mb.finish());
        this.socketClient.send(msg);
        Logger.info("SdkInvoker", "send 3");
    }

    /**
     * Expects at least six String entries; entries 0 to 2 must parse as ints, or parseInt throws
     * NumberFormatException. Entries 0 to 4 and the timestamp are signed, entry 5 is sent unsigned
     * after them, and CodeLoginHandler receives the 2012 reply.
     */
    public void sendCodeLoginCmd(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendCodeLoginCmd:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = (String) msgContent[3];
        String p5 = (String) msgContent[4];
        String p6 = (String) msgContent[5];
        // Seconds since the epoch narrowed to int; the cast keeps the low 32 bits, so the value
        // stays positive only while the seconds count is below 2^31.
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        // With appid 1, agent 2, channel 3, mobile "m" and code "c" at timestamp 100 the digest
        // input is "appid=1&agent=2&channel=3&mobile=m&veritycode=c&timestamp=100" with the salt
        // appended directly, no separator.
        String str = String.format("appid=%d&agent=%d&channel=%d&mobile=%s&veritycode=%s&timestamp=%d%s", p1, p2, p3, p4, p5, timestamp, "<sign-salt-a>");

        String md5_sign = Md5Utils.md5Hex(str);

        // The server reads fields in this exact order, so the writes must keep the layout: three
        // ints, three strings, the timestamp and finally the signature.
        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeString(p4);
        mb.writeString(p5);
        mb.writeString(p6);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2012, mb.finish());
        this.socketClient.send(msg);
        Logger.info("SdkInvoker", "send 2012");
    }


    /**
     * Entry 3 passes through resolveMode, and entry 5 must be an Integer object, because casting
     * an Object to int unboxes it and any other type throws ClassCastException. The reply to type
     * 4000 goes to ReqCodeReplayHandler.
     */
    public void sendReqCodeCmd(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendReqCodeCmd:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = resolveMode((String) msgContent[3]);
        String p5 = (String) msgContent[4];
        int p6 = (int) msgContent[5];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        // Values are joined without separators, starting with an empty string: agent 2, channel 3,
        // number "555" and timestamp 100 give "23555100" followed by the salt.
        String str = String.format("%s%d%d%s%d%s", "", p2, p3, p5, timestamp, "<sign-salt-c>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeString(p4);
        mb.writeInt(p2);
        mb.writeInt(p3);
        // An empty string fills the slot that sendVerifyCodeCmd fills with entry 6, matching the
        // empty prefix in the signature above.
        mb.writeString("");
        mb.writeString(p5);
        // Fixed purpose string, sent without being signed.
        mb.writeString("codeLogin");
        mb.writeInt(p6);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(4000, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Needs eight entries: entry 6 is the signature prefix and is sent before entry 4, while
     * entries 7 and 5 follow unsigned. The reply to type 4001 goes to VerifyCodeReplayHandler.
     */
    public void sendVerifyCodeCmd(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendVerifyCodeCmd:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = resolveMode((String) msgContent[3]);
        String p5 = (String) msgContent[4];
        String p6 = (String) msgContent[5];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String verify = (String) msgContent[7];
        String p8 = (String) msgContent[6];

        // Same separator-free layout as the request for a code, but with entry 6 in place of the
        // empty prefix, so the two signatures differ only there.
        String str = String.format("%s%d%d%s%d%s", p8, p2, p3, p5, timestamp, "<sign-salt-c>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeString(p4);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeString(p8);
        mb.writeString(p5);
        mb.writeString(verify);
        mb.writeString(p6);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(4001, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Entry 3 is never written to the message; it only ends the digest input, so the server has to
     * hold the same key to check it. The reply to type 1100 goes to InitConfigHandler, which sets
     * the mode and version overrides used by later requests.
     */
    public void sendInitCmd(Object[] msgContent) {
        // the secret at index 3 is left out of the log
        Logger.info("SdkInvoker", "sendInitCmd:" + Arrays.toString(Arrays.copyOf(msgContent, 3)));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String sec = (String) msgContent[3];
        String p5 = (String) msgContent[4];
        String p6 = (String) msgContent[5];
        String p7 = (String) msgContent[6];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);
        // sdkVersion is an int but is formatted with %s below; for the default 1 the digest input
        // reads "version=1".
        int ver = this.sdkVersion;

        String str = String.format("appid=%d&agent=%d&channel=%d&version=%s&attach=%s&timestamp=%d%s", p1, p2, p3, ver, p5, timestamp, sec);

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeInt(ver);
        mb.writeString(p5);
        mb.writeInt(timestamp);
        // Unlike the other signed messages, the signature here is followed by entries 5 and 6,
        // which are sent without being signed.
        mb.writeString(md5_sign);
        mb.writeString(p6);
        mb.writeString(p7);
        Message4 msg = new Message4(1100, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Before any successful 1100 reply it returns its argument; after a reply naming "review" it
     * returns "review" whatever it is given.
     */
    public String resolveMode(String modeArgString) {
        if (mode != null) {
            return mode;
        } else {
            return modeArgString;
        }
    }

    /**
     * Same override for the version string: after a reply naming "debug" it returns "1.0.9"
     * instead of its argument.
     */
    public String resolveVersion(String version) {
        if (this.version != null) {
            return this.version;
        } else {
            return version;
        }
    }

    /**
     * Seven entries, all signed after the three ints, sent as type 2022; RealNameAuthHandler
     * receives the reply.
     */
    public void sendRealNameAuth(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendRealNameAuth:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = (String) msgContent[3];
        String p5 = (String) msgContent[4];
        String p6 = (String) msgContent[5];
        String p7 = (String) msgContent[6];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String str = String.format("appid=%d&agent=%d&channel=%d&username=%s&pid=%s&idcard=%s&realname=%s&timestamp=%d%s", p1, p2, p3, p4, p5, p6, p7, timestamp, "<sign-salt-a>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeString(p4);
        mb.writeString(p5);
        mb.writeString(p6);
        mb.writeString(p7);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2022, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Entries 5 and 6 are written after the password but are not part of the signature; the reply
     * to type 2021 goes to PhoneModPwdHandler.
     */
    public void sendPhoneModPwd(Object[] msgContent) {
        // the password and what follows it are left out of the log
        Logger.info("SdkInvoker", "sendPhoneModPwd:" + Arrays.toString(Arrays.copyOf(msgContent, 4)));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = (String) msgContent[3];
        String p5 = (String) msgContent[4];
        String p6 = (String) msgContent[5];
        String p7 = (String) msgContent[6];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String str = String.format("appid=%d&agent=%d&channel=%d&username=%s&password=%s&timestamp=%d%s", p1, p2, p3, p4, p5, timestamp, "<sign-salt-a>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeString(p4);
        mb.writeString(p5);
        mb.writeString(p6);
        mb.writeString(p7);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2021, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Same fields, digest and layout as sendPhoneModPwd; only the message type differs, 2024 here,
     * whose reply EmailModPwdHandler receives.
     */
    public void sendEmailModPwd(Object[] msgContent) {
        // the password and what follows it are left out of the log
        Logger.info("SdkInvoker", "sendEmailModPwd:" + Arrays.toString(Arrays.copyOf(msgContent, 4)));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = (String) msgContent[3];
        String p5 = (String) msgContent[4];
        String p6 = (String) msgContent[5];
        String p7 = (String) msgContent[6];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String str = String.format("appid=%d&agent=%d&channel=%d&username=%s&password=%s&timestamp=%d%s", p1, p2, p3, p4, p5, timestamp, "<sign-salt-a>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeString(p4);
        mb.writeString(p5);
        mb.writeString(p6);
        mb.writeString(p7);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2024, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Signs the email, unionid and code together with the three ints and sends type 2023;
     * EmailBindHandler receives the reply.
     */
    public void sendEmailBind(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendEmailBind:" + Arrays.toString(msgContent));
        int appid = Integer.parseInt((String) msgContent[0]);
        int agent = Integer.parseInt((String) msgContent[1]);
        int channel = Integer.parseInt((String) msgContent[2]);
        String email = (String) msgContent[3];
        String unionid = (String) msgContent[4];
        String code = (String) msgContent[5];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String str = String.format("appid=%d&agent=%d&channel=%d&email=%s&unionid=%s&code=%s&timestamp=%d%s", appid, agent, channel, email, unionid, code, timestamp, "<sign-salt-a>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(appid);
        mb.writeInt(agent);
        mb.writeInt(channel);
        mb.writeString(email);
        mb.writeString(unionid);
        mb.writeString(code);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2023, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Entry 1 passes through resolveMode and goes out second, right after the first int; the
     * literal "true" written before entry 6 is not signed. The reply to type 5001 goes to
     * VerifyEmailCodeHandler.
     */
    public void sendVerifyEmailCodeCmd(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendVerifyEmailCodeCmd:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        String p2 = resolveMode((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        int p4 = Integer.parseInt((String) msgContent[3]);
        String p5 = (String) msgContent[4];
        String p6 = (String) msgContent[5];
        String p7 = (String) msgContent[6];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        // Separator-free digest input: entry 4, the two ints, entry 5 and the timestamp, then the
        // salt.
        String str = String.format("%s%d%d%s%d%s", p5, p3, p4, p6, timestamp, "<sign-salt-c>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeString(p2);
        mb.writeInt(p3);
        mb.writeInt(p4);
        mb.writeString(p5);
        mb.writeString(p6);
        mb.writeString("true");
        mb.writeString(p7);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(5001, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Signs mobile, unionid and code after the three ints and sends type 2020; PhoneBindHandler
     * receives the reply.
     */
    public void sendPhoneBindCmd(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendPhoneBindCmd:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = (String) msgContent[3];
        String p5 = (String) msgContent[4];
        String p6 = (String) msgContent[5];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String str = String.format("appid=%d&agent=%d&channel=%d&mobile=%s&unionid=%s&code=%s&timestamp=%d%s", p1, p2, p3, p4, p5, p6, timestamp, "<sign-salt-a>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeString(p4);
        mb.writeString(p5);
        mb.writeString(p6);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2020, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Entry 6 must be an Integer object and is sent as an int; entry 7 is sent unsigned. Entry 2
     * is read third but written after the two ints, and the reply to type 5000 goes to
     * ReqEmailCodeHandler.
     */
    public void sendReqEmailCode(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendReqEmailCode:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        String p2 = resolveMode((String) msgContent[1]);
        String p3 = (String) msgContent[2];
        int p4 = Integer.parseInt((String) msgContent[3]);
        int p5 = Integer.parseInt((String) msgContent[4]);
        String p6 = (String) msgContent[5];
        int p7 = (int) msgContent[6];
        String p8 = (String) msgContent[7];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String str = String.format("%s%d%d%s%d%s", p3, p4, p5, p6, timestamp, "<sign-salt-c>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeString(p2);
        mb.writeInt(p4);
        mb.writeInt(p5);
        mb.writeString(p3);
        mb.writeString(p6);
        mb.writeString(p8);
        mb.writeInt(p7);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(5000, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Needs twelve entries. Entry 1 passes through resolveMode, and the amount in entry 8 is
     * parsed as a float and converted to whole cents before it is signed and sent. OrderHandler
     * receives the reply to type 3000.
     */
    public void sendPreOrderCmd(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendPreOrderCmd:" + Arrays.toString(msgContent));
        int appid = Integer.parseInt((String) msgContent[0]);
        String model = resolveMode((String) msgContent[1]);
        int agent = Integer.parseInt((String) msgContent[2]);
        int channel = Integer.parseInt((String) msgContent[3]);
        String uid = (String) msgContent[4];
        int serverid = Integer.parseInt((String) msgContent[5]);
        String rolepk = (String) msgContent[6];
        int productid = Integer.parseInt((String) msgContent[7]);
        float money = Float.parseFloat((String) msgContent[8]);
        // Rounding corrects the float error: "6.99" parses to about 6.98999977, times 100 gives
        // about 698.99998, and Math.round yields 699.
        int cent = Math.round(money * 100.0f);
        String extension = (String) msgContent[9];
        String title = (String) msgContent[10];
        String content = (String) msgContent[11];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);


        // The cent value, not the decimal text, goes into the signature, so the server has to
        // compare against the same integer.
        String str = String.format("appid=%d&model=%s&agent=%d&channel=%d&uid=%s&serverid=%d&rolepk=%s&productid=%d&money=%d&extension=%s&title=%s&content=%s&timestamp=%d%s", appid, model, agent, channel, uid, serverid, rolepk, productid, cent, extension, title, content, timestamp, "<sign-salt-b>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(appid);
        mb.writeString(model);
        mb.writeInt(agent);
        mb.writeInt(channel);
        mb.writeString(uid);
        mb.writeInt(serverid);
        mb.writeString(rolepk);
        mb.writeInt(productid);
        mb.writeInt(cent);
        mb.writeString(extension);
        mb.writeString(title);
        mb.writeString(content);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(3000, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Entry 5 is signed under the key "extra" and sent after the order id; the reply to type 3002
     * goes to PreOrderHandler.
     */
    public void sendOrderCmd(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendPreOrderCmd:" + Arrays.toString(msgContent));
        int appid = Integer.parseInt((String) msgContent[0]);
        String model = resolveMode((String) msgContent[1]);
        int agent = Integer.parseInt((String) msgContent[2]);
        int channel = Integer.parseInt((String) msgContent[3]);
        String orderid = (String) msgContent[4];
        String extension = (String) msgContent[5];
        String paytype = (String) msgContent[6];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);


        String str = String.format("appid=%d&model=%s&agent=%d&channel=%d&orderid=%s&extra=%s&paytype=%s&timestamp=%d%s", appid, model, agent, channel, orderid, extension, paytype, timestamp, "<sign-salt-b>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(appid);
        mb.writeString(model);
        mb.writeInt(agent);
        mb.writeInt(channel);
        mb.writeString(orderid);
        mb.writeString(extension);
        mb.writeString(paytype);

        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(3002, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Signs the unionid and password after the three ints and sends type 2015;
     * LoginPassportHandler receives the reply.
     */
    public void sendLoginPassportCmd(Object[] msgContent) {
        // the password is left out of the log
        Logger.info("SdkInvoker", "sendLoginPassportCmd:" + Arrays.toString(Arrays.copyOf(msgContent, 4)));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = (String) msgContent[3];
        String p5 = (String) msgContent[4];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String str = String.format("appid=%d&agent=%d&channel=%d&unionid=%s&password=%s&timestamp=%d%s", p1, p2, p3, p4, p5, timestamp, "<sign-salt-a>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeString(p4);
        mb.writeString(p5);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2015, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Signs entries 3 and 4 with the salt the order messages use; entry 5 is sent unsigned. The
     * reply to type 2016 goes to LoginEmailHandler.
     */
    public void sendLoginEmailCmd(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendLoginEmailCmd:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = (String) msgContent[3];
        String p5 = (String) msgContent[4];
        String p6 = (String) msgContent[5];
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String str = String.format("appid=%d&agent=%d&channel=%d&email=%s&veritycode=%s&timestamp=%d%s", p1, p2, p3, p4, p5, timestamp, "<sign-salt-b>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeString(p4);
        mb.writeString(p5);
        mb.writeString(p6);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2016, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Entry 5 is converted to cents as in sendPreOrderCmd, and entry 7 is parsed and sent as an
     * int. The reply to type 3001 goes to ThirdOrderHandler.
     */
    public void sendThirdOrderCmd(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendThirdOrderCmd:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        String p2 = resolveMode((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        int p4 = Integer.parseInt((String) msgContent[3]);
        String p5 = (String) msgContent[4];
        float money = Float.parseFloat((String) msgContent[5]);
        int cent = Math.round(money * 100.0f);
        String p7 = (String) msgContent[6];
        int p8 = Integer.parseInt((String) msgContent[7]);
        int timestamp = (int) (System.currentTimeMillis() / 1000L);


        String str = String.format("appid=%d&model=%s&agent=%d&channel=%d&orderid=%s&money=%d&extra=%s&paytype=%d&timestamp=%d%s", p1, p2, p3, p4, p5, cent, p7, p8, timestamp, "<sign-salt-b>");

        String md5_sign = Md5Utils.md5Hex(str);
        // logged without the signing salt
        Logger.info("SdkInvoker", "sendThirdOrderCmd:" + String.format("appid=%d&model=%s&agent=%d&channel=%d&orderid=%s&money=%d&extra=%s&paytype=%d&timestamp=%d", p1, p2, p3, p4, p5, cent, p7, p8, timestamp));
        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeString(p2);
        mb.writeInt(p3);
        mb.writeInt(p4);
        mb.writeString(p5);
        mb.writeInt(cent);
        mb.writeString(p7);
        mb.writeInt(p8);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Logger.info("SdkInvoker", "sendThirdOrderCmd:money:" + cent);
        Message4 msg = new Message4(3001, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Needs eleven entries. Entry 4 is never read because the device id takes its place, and entry
     * 5 passes through resolveVersion. Entries 8 and 9 go out ahead of entry 7, and
     * ServerListHandler stores the parsed reply to type 2000.
     */
    public void sendServerList(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendSeverList:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        int p4 = Integer.parseInt((String) msgContent[3]);
        // the device id replaces the value passed at index 4
        String p5 = SdkManager.getInstance().getDeviceId(activity);
        String p6 = resolveVersion((String) msgContent[5]);
        String p7 = (String) msgContent[6];
        int p8 = Integer.parseInt((String) msgContent[7]);
        String p9 = (String) msgContent[8];
        int p10 = Integer.parseInt((String) msgContent[9]);
        String p12 = (String) msgContent[10];

        // This digest has no timestamp and no salt: with entries 1, 2, 3 and 4 it starts "1234",
        // then the device id and the strings. Entry 10 ends the input but is never written to the
        // message.
        String str = String.format("%d%d%d%d%s%s%s%s%d%s%s", p1, p2, p3, p4, p5, p6, p7, p9, p10, p8, p12);

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeInt(p4);
        mb.writeString(p5);
        mb.writeString(p6);
        mb.writeString(p7);
        mb.writeString(p9);
        mb.writeInt(p10);
        mb.writeInt(p8);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2000, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * Needs twelve entries, with entries 8 to 10 parsed as ints and sent ahead of entry 7. Entry
     * 11 only ends the unsalted digest input, and ServerPageListHandler stores the parsed reply to
     * type 2001.
     */
    public void sendServerPageList(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendSeverPageList");
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        int p4 = Integer.parseInt((String) msgContent[3]);
        // the device id replaces the value passed at index 4
        String p5 = SdkManager.getInstance().getDeviceId(activity);
        String p6 = resolveVersion((String) msgContent[5]);
        String p7 = (String) msgContent[6];
        int p9 = Integer.parseInt((String) msgContent[8]);
        int p10 = Integer.parseInt((String) msgContent[9]);
        int p11 = Integer.parseInt((String) msgContent[10]);
        int p8 = Integer.parseInt((String) msgContent[7]);
        String p12 = (String) msgContent[11];

        String str = String.format("%d%d%d%d%s%s%s%d%d%d%s%s", p1, p2, p3, p4, p5, p6, p7, p9, p10, p11, p8, p12);

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeInt(p4);
        mb.writeString(p5);
        mb.writeString(p6);
        mb.writeString(p7);
        mb.writeInt(p9);
        mb.writeInt(p10);
        mb.writeInt(p11);
        mb.writeInt(p8);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2001, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * The id signature sent beside the id is just the MD5 of the id string itself; both go into
     * the salted digest. GuestLoginHandler receives the reply to type 2010.
     */
    public void sendGuestLoginCmd(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendGuestLoginCmd:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = (String) msgContent[3];
        String p5 = Md5Utils.md5Hex(p4);
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String str = String.format("appid=%d&agent=%d&channel=%d&id=%s&idsign=%s&timestamp=%d%s", p1, p2, p3, p4, p5, timestamp, "<sign-salt-a>");

        String md5_sign = Md5Utils.md5Hex(str);

        // logged without the signing salt
        Logger.info("SdkInvoker", String.format("appid=%d&agent=%d&channel=%d&id=%s&idsign=%s&timestamp=%d", p1, p2, p3, p4, p5, timestamp));

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeString(p4);
        mb.writeString(p5);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2010, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * The caller picks the message type; the two GenericCodeHandler instances registered in
     * connect report replies of type 2013 and 2014.
     */
    public void sendLoginRegCmd(Object[] msgContent, int type) {
        // the password is left out of the log
        Logger.info("SdkInvoker", "sendLoginRegCmd:" + Arrays.toString(Arrays.copyOf(msgContent, 4)) + " " + type);
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = (String) msgContent[3];
        String p5 = (String) msgContent[4];

        int timestamp = (int) (System.currentTimeMillis() / 1000L);


        String str = String.format("appid=%d&agent=%d&channel=%d&username=%s&password=%s&timestamp=%d%s", p1, p2, p3, p4, p5, timestamp, "<sign-salt-a>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeString(p4);
        mb.writeString(p5);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(type, mb.finish());
        this.socketClient.send(msg);
    }

    /**
     * stop has to run first: it clears socketClient, without which connect would return at once
     * and keep the old connection.
     */
    public void restart() {
        stop();
        connect();
    }

    /**
     * Adds the device id, taken from SdkManager with the stored activity, as both a signed and a
     * sent field; in both places it comes before entry 6. ThirdLoginHandler receives the reply to
     * type 2011.
     */
    public void sendThirdLoginCmd(Object[] msgContent) {
        Logger.info("SdkInvoker", "sendThirdLoginCmd:" + Arrays.toString(msgContent));
        int p1 = Integer.parseInt((String) msgContent[0]);
        int p2 = Integer.parseInt((String) msgContent[1]);
        int p3 = Integer.parseInt((String) msgContent[2]);
        String p4 = (String) msgContent[3];
        String p5 = (String) msgContent[4];
        String p6 = (String) msgContent[5];
        String p7 = (String) msgContent[6];
        String p8 = SdkManager.getInstance().getDeviceId(activity);
        int timestamp = (int) (System.currentTimeMillis() / 1000L);

        String str = String.format("appid=%d&agent=%d&channel=%d&id=%s&idsign=%s&extra=%s&deviceid=%s&type=%s&timestamp=%d%s", p1, p2, p3, p4, p5, p6, p8, p7, timestamp, "<sign-salt-a>");

        String md5_sign = Md5Utils.md5Hex(str);

        MessageBuffer mb = new MessageBuffer();
        mb.writeInt(p1);
        mb.writeInt(p2);
        mb.writeInt(p3);
        mb.writeString(p4);
        mb.writeString(p5);
        mb.writeString(p6);
        mb.writeString(p8);
        mb.writeString(p7);
        mb.writeInt(timestamp);
        mb.writeString(md5_sign);
        Message4 msg = new Message4(2011, mb.finish());
        this.socketClient.send(msg);
    }


    /**
     * Returns null until a 200 reply to message 2000 has been parsed, or when the key is null. Any
     * other key returns that node's list as an array, or null when no such node was parsed.
     */
    public Object[] getServerList(String key) {
        Logger.info("SdkInvoker", "getServerList: " + key);

        Logger.info("SdkInvoker", "getServerList:  1:" + this.serverLists);

        if (this.serverLists == null)
            return null;
        if (key == null) {
            return null;
        } else if (key.equalsIgnoreCase("notices")) {
            // Four slots: the first value of notice, platformnotice, othernotice and areanotice,
            // in that order, with null where a node is missing.
            Object[] notices = new Object[2 + 1 + 1];

            if ((List) this.serverLists.get("notice") != null) {
                notices[0] = ((String) ((List) this.serverLists.get("notice")).get(0));
            }
            if ((List) this.serverLists.get("platformnotice") != null) {
                notices[1] = ((String) ((List) this.serverLists.get("platformnotice")).get(0));
            }

            if ((List) this.serverLists.get("othernotice") != null) {
                notices[2] = ((String) ((List) this.serverLists.get("othernotice")).get(0));
            }
            if ((List) this.serverLists.get("areanotice") != null) {
                notices[3] = ((String) ((List) this.serverLists.get("areanotice")).get(0));
            }
            return notices;
        } else {
            List v = (List) this.serverLists.get(key);
            if (v == null)
                return null;
            Logger.info("SdkInvoker", "getServerList value: " + Arrays.toString(v.toArray()));
            return v.toArray();
        }
    }

    /**
     * Same lookup over the map parsed from the 2001 reply, with no special keys; it returns null
     * for a missing map, a null key or an unknown key.
     */
    public Object[] getServerPageList(String key) {

        if (this.resultMap == null) {
            return null;
        }
        if (key == null) {
            return null;
        }
        List v = (List) this.resultMap.get(key);
        if (v == null)
            return null;
        return v.toArray();
    }

    /**
     * params[0] is the host and params[1] the port as a decimal string. Any exception, for example
     * a short array or a port that is not a number, is logged and swallowed, and connect is then
     * not reached, although the activity has already been stored.
     */
    public void init(Activity activity, Object[] params) {
        try {
            this.activity = activity;
            this.serverHost = ((String) params[0]);
            this.serverPort = Integer.parseInt((String) params[1]);
            connect();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("SdkInvoker", e.getMessage());
        }
    }

    /**
     * Stops the current dispatcher if there is one and drops it, so the next connect builds a new
     * dispatcher with the current host and port.
     */
    public void stop() {
        Logger.info("SdkInvoker", "gamesocket stop");
        if (this.socketClient != null)
            this.socketClient.stop();
        this.initialized = false;
        this.socketClient = null;
    }

    /**
     * Reads the static networkAvailable flag of the imported receiver class; no check is made
     * here.
     */
    public boolean isNetworkAvailable() {
        return NetBroadcastReceiver.networkAvailable;

    }

    /**
     * Returns null only for null input. The text is parsed as UTF-8, and only the "ret" and "msg"
     * children of the root are walked into one map. Any exception is printed and the map filled so
     * far is returned, possibly empty, so callers that test for null see a failed parse as
     * success.
     */
    public Map<String, List<String>> parseResponse(String xml) {
        ResponseParser parser = new ResponseParser();
        Map dataMap = new HashMap();
        if (xml == null) {
            return null;
        }
        try {
            ResponseNode rootResponseNode = parser.parse(new ByteArrayInputStream(xml.getBytes("utf-8"))).getRoot();
            ResponseNode rc = rootResponseNode.getChild("ret");
            parseNode(rc, dataMap, 0);
            ResponseNode msg = rootResponseNode.getChild("msg");
            parseNode(msg, dataMap, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataMap;
    }

    /**
     * Leaves at level 0 or 1 that hold a value are appended to a list under their own name, so
     * duplicate names accumulate; leaves at level 2 or deeper hand their value back to the parent.
     * A node with children raises the level, walks them, keeps their returned strings only when
     * the new level exceeds 1, and stores that list under its name, replacing any earlier one.
     */
    private String parseNode(ResponseNode node, Map<String, List<String>> map, int level) {
        String nodeName = node.getName();
        List values = node.getChildren();
        // Example: msg holding notice "hi" and servers holding s "a" and s "b" gives notice=[hi]
        // and servers=[a, b]; msg itself maps to an empty list, because its children are walked at
        // level 1.
        if (values.size() == 0) {
            if (node.hasValue()) {
                if (level >= 2) {
                    return node.getValue();
                }
                List vs = null;
                if (map.get(nodeName) != null) {
                    vs = (List) map.get(nodeName);
                } else {
                    vs = new ArrayList();
                }
                vs.add(node.getValue());
                // A list that already exists was changed in place above, so it is only put when
                // the name is new.
                if (!map.containsKey(nodeName))
                    map.put(nodeName, vs);
            }
        } else {
            // A child that has children of its own returns "" while storing its own list, so at
            // level 2 or deeper it adds an empty string to this list.
            List result = new ArrayList();
            level++;
            String v = "";
            for (int i = 0; i < values.size(); i++) {
                ResponseNode subNode = (ResponseNode) values.get(i);
                String subNodeName = subNode.getName();
                v = parseNode(subNode, map, level);
                if (level > 1) {
                    result.add(v);
                }
            }
            map.put(nodeName, result);
        }
        return "";
    }

    /**
     * Decodes reply 2000 as an int code and a text. On code 200 the text is parsed into
     * serverLists, and the code becomes -1 only when parsing returns null, which happens only for
     * null text. Other codes leave the old lists in place.
     */
    public class ServerListHandler implements MessageHandler {
        public ServerListHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(p1), p2}));

            // 服务器返回
            if (p1 == 200) {
                SdkInvoker3.this.serverLists = SdkInvoker3.this.parseResponse(p2);
                if (SdkInvoker3.this.serverLists == null) {
                    p1 = -1;
                }
            }

            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);

            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2000};
        }
    }

    /**
     * Parses the text of every 2001 reply whatever the server's code, and reports 200 whenever the
     * map is non-null, else -1; the code read from the message is only logged.
     */
    public class ServerPageListHandler implements MessageHandler {
        public ServerPageListHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s ", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.resultMap = SdkInvoker3.this.parseResponse(p2);

            if (SdkInvoker3.this.resultMap != null) {
                SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], 200, p2);
            } else {
                SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], -1, p2);
            }
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2001};
        }
    }

    /**
     * Decodes the code and text of reply 3000, which answers sendPreOrderCmd, and forwards them
     * unchanged.
     */
    public class OrderHandler implements MessageHandler {
        public OrderHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s ", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{3000};
        }
    }

    /**
     * Sets initialized as soon as a type 10 message arrives, before decoding it, then forwards its
     * code and text under type 10.
     */
    public class InitHandler implements MessageHandler {
        public InitHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            SdkInvoker3.this.initialized = true;
            Logger.info("SdkInvoker", "InitMessageHandler msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{10};
        }
    }

    /**
     * Decodes the type 3 reply to the handshake as three strings, two ints and one string. It sets
     * initialized and reports them as one Object array with the fixed code 200 instead of a code
     * from the message.
     */
    public class ConnectHandler implements MessageHandler {
        public ConnectHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            SdkInvoker3.this.initialized = true;
            Logger.info("SdkInvoker", "InitMessageHandler msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            String p1 = messageBuffer.readString();
            String p2 = messageBuffer.readString();
            String p3 = messageBuffer.readString();
            int p4 = messageBuffer.readInt();
            int p5 = messageBuffer.readInt();
            String p6 = messageBuffer.readString();
            Logger.info("SdkInvoker", String.format("appKey:%s uuid:%s clientIp:%s port:%d time:%d encrypt:%s", new Object[]{p1, p2, p3, Integer.valueOf(p4), Integer.valueOf(p5),
                    p6}));
            SdkInvoker3.this.listener.onResult(3, 200, new Object[]{p1, p2, p3, Integer.valueOf(p4), Integer.valueOf(p5), p6});
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{3};
        }
    }

    /**
     * Forwards the code and text of type 2 messages unchanged.
     */
    public class ServerConfigHandler implements MessageHandler {
        public ServerConfigHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "sdkConfigMessageHandler msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2};
        }
    }

    /**
     * Reports any message of the type given at construction as code and text; connect creates one
     * for 2013 and one for 2014.
     */
    public class GenericCodeHandler implements MessageHandler {
        /**
         * The single reply type this instance claims; getMessageTypes returns it.
         */
        private int messageType = 0;

        public GenericCodeHandler(int messageType) {
            this.messageType = messageType;
        }

        @Override
        public boolean handle(Message4 msg) {
            MessageBuffer bb = new MessageBuffer(msg.getContent());

            int code = bb.readInt();
            String message = bb.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s ", new Object[]{Integer.valueOf(code), message}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], code, message);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{this.messageType};
        }
    }

    /**
     * Forwards the code and text of reply 2021, which answers sendPhoneModPwd.
     */
    public class PhoneModPwdHandler implements MessageHandler {
        public PhoneModPwdHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();

            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2021};
        }
    }

    /**
     * Forwards the code and text of reply 2024, which answers sendEmailModPwd.
     */
    public class EmailModPwdHandler implements MessageHandler {
        public EmailModPwdHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();

            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2024};
        }
    }

    /**
     * Forwards the code and text of reply 2023, which answers sendEmailBind.
     */
    public class EmailBindHandler implements MessageHandler {
        public EmailBindHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();

            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2023};
        }
    }

    /**
     * Forwards the code and text of reply 5001, which answers sendVerifyEmailCodeCmd.
     */
    public class VerifyEmailCodeHandler implements MessageHandler {
        public VerifyEmailCodeHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();

            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{5001};
        }
    }

    /**
     * Forwards the code and text of reply 2020, which answers sendPhoneBindCmd.
     */
    public class PhoneBindHandler implements MessageHandler {
        public PhoneBindHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();

            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2020};
        }
    }

    /**
     * Forwards the code and text of reply 5000, which answers sendReqEmailCode.
     */
    public class ReqEmailCodeHandler implements MessageHandler {
        public ReqEmailCodeHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();

            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{5000};
        }
    }

    /**
     * Decodes reply 1100 as an int, a status text, a mode name and a JSON config string. A failing
     * status is reported as -21. A successful one sets the mode and version overrides, applies the
     * server's "android" config or a stored copy of it, and then reports the int with the status
     * text.
     */
    public class InitConfigHandler implements MessageHandler {
        public InitConfigHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();
            String p3 = messageBuffer.readString();
            String p4 = messageBuffer.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s  p3:%s  p4:%s", new Object[]{Integer.valueOf(p1), p2, p3, p4}));

            // Any status other than "success", in any letter case, is reported as code -21 with
            // the status text, and mode and config stay as they were.
            if (!"success".equalsIgnoreCase(p2)) {
                SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], -21, p2);
            } else {
                // Each known mode fixes its own version and copies both into ChannelConfig; after
                // "review", resolveMode returns "review" and resolveVersion "1.0.0". Any other
                // mode name leaves the earlier values in place.
                switch (p3) {
                    case "debug":
                        SdkInvoker3.this.mode = p3;
                        SdkInvoker3.this.version = "1.0.9";
                        ChannelConfig.mode = SdkInvoker3.this.mode;
                        ChannelConfig.version = SdkInvoker3.this.version;
                        break;
                    case "review":
                        SdkInvoker3.this.mode = p3;
                        SdkInvoker3.this.version = "1.0.0";
                        ChannelConfig.mode = SdkInvoker3.this.mode;
                        ChannelConfig.version = SdkInvoker3.this.version;
                        break;
                    case "release":
                        SdkInvoker3.this.mode = p3;
                        SdkInvoker3.this.version = "0.0.9";
                        ChannelConfig.mode = SdkInvoker3.this.mode;
                        ChannelConfig.version = SdkInvoker3.this.version;
                        break;
                }

                boolean useServerConfig = false;

                // A non-empty config is used only when it parses as JSON and has an "android"
                // object; a config without one clears serverConfig, and a parse error is printed.
                // In both cases the stored copy is tried below.
                if (p4 != null && !"".equalsIgnoreCase(p4)) {
                    try {
                        SdkInvoker3.this.serverConfig = new JSONObject(p4);
                        if (SdkInvoker3.this.serverConfig.has("android")) {
                            Logger.info("SdkInvoker", "使用serverconfig");
                            useServerConfig = true;
                            ChannelConfig.applyServerConfig(SdkInvoker3.this.serverConfig.getJSONObject("android"));

                            // The raw config text is stored Base64-encoded under "sdkconfig", so a
                            // later reply with no usable config can still apply it; getBytes and
                            // new String below use the platform default charset.
                            String base64 = Base64Util2.encode(p4.getBytes());

                            Logger.info("SdkInvoker", "appconf encode:" + base64);
                            PrefsStore.save(SdkInvoker3.this.activity, "appconf", "sdkconfig", base64);
                        } else {
                            SdkInvoker3.this.serverConfig = null;
                            useServerConfig = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        useServerConfig = false;
                    }

                }

                // Falls back to the copy stored by an earlier reply; any failure while decoding or
                // applying it is printed and swallowed, so the listener is still notified below.
                if (!useServerConfig) {
                    String sdkconfig = PrefsStore.load(SdkInvoker3.this.activity, "appconf", "sdkconfig");
                    if (sdkconfig != null) {
                        try {
                            Logger.info("SdkInvoker", "读取本地appconf");
                            String decode = new String(Base64Util2.decode(sdkconfig));
                            Logger.info("SdkInvoker", "appconf decode:" + sdkconfig);
                            SdkInvoker3.this.serverConfig = new JSONObject(decode);

                            if (SdkInvoker3.this.serverConfig.has("android")) {
                                Logger.info("SdkInvoker", "没有serverConfig 使用本地存档");
                                ChannelConfig.applyServerConfig(SdkInvoker3.this.serverConfig.getJSONObject("android"));
                            } else {
                                SdkInvoker3.this.serverConfig = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached on every successful status, whichever config source was used or if none
                // was.
                SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            }
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{1100};
        }
    }

    /**
     * Forwards the state and reason of reply 4000, which answers sendReqCodeCmd.
     */
    public class ReqCodeReplayHandler implements MessageHandler {
        public ReqCodeReplayHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg replay " + this.getMessageTypes()[0]);
            MessageBuffer bb = new MessageBuffer(msg.getContent());

            int state = bb.readInt();
            String reason = bb.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(state), reason}));

            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], state, reason);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{4000};
        }
    }

    /**
     * Forwards the state and reason of reply 4001, which answers sendVerifyCodeCmd.
     */
    public class VerifyCodeReplayHandler implements MessageHandler {
        public VerifyCodeReplayHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg replay " + this.getMessageTypes()[0]);
            MessageBuffer bb = new MessageBuffer(msg.getContent());

            int state = bb.readInt();
            String reason = bb.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(state), reason}));

            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], state, reason);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{4001};
        }
    }

    /**
     * Forwards the code and text of reply 2012, which answers sendCodeLoginCmd.
     */
    public class CodeLoginHandler implements MessageHandler {
        public CodeLoginHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2012};
        }
    }


    /**
     * Claims reply 3002, which answers sendOrderCmd, and forwards its state and reason unchanged.
     */
    public class PreOrderHandler implements MessageHandler {
        public PreOrderHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {

            MessageBuffer bb = new MessageBuffer(msg.getContent());

            int state = bb.readInt();
            String reason = bb.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s ", new Object[]{Integer.valueOf(state), reason}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], state, reason);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{3002};
        }
    }

    /**
     * Forwards the state and reason of reply 3001, which answers sendThirdOrderCmd.
     */
    public class ThirdOrderHandler implements MessageHandler {
        public ThirdOrderHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            MessageBuffer bb = new MessageBuffer(msg.getContent());

            int state = bb.readInt();
            String reason = bb.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s ", new Object[]{Integer.valueOf(state), reason}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], state, reason);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{3001};
        }
    }

    /**
     * Forwards the state and reason of reply 2010, which answers sendGuestLoginCmd.
     */
    public class GuestLoginHandler implements MessageHandler {
        public GuestLoginHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg:" + msg.getContent().toString());
            MessageBuffer bb = new MessageBuffer(msg.getContent());

            int state = bb.readInt();
            String reason = bb.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(state), reason}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], state, reason);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2010};
        }
    }

    /**
     * Forwards the state and text of reply 2011, which answers sendThirdLoginCmd.
     */
    public class ThirdLoginHandler implements MessageHandler {
        public ThirdLoginHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            MessageBuffer bb = new MessageBuffer(msg.getContent());

            int state = bb.readInt();
            String extdata = bb.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s ", new Object[]{Integer.valueOf(state), extdata}));
            SdkInvoker3.this.listener.onResult(getMessageTypes()[0], state, extdata);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2011};
        }
    }

    /**
     * Forwards the state and text of reply 2015, which answers sendLoginPassportCmd.
     */
    public class LoginPassportHandler implements MessageHandler {
        public LoginPassportHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            MessageBuffer bb = new MessageBuffer(msg.getContent());

            int state = bb.readInt();
            String extdata = bb.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s ", new Object[]{Integer.valueOf(state), extdata}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], state, extdata);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2015};
        }
    }


    /**
     * Forwards the state and text of reply 2016, which answers sendLoginEmailCmd.
     */
    public class LoginEmailHandler implements MessageHandler {
        public LoginEmailHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            MessageBuffer bb = new MessageBuffer(msg.getContent());

            int state = bb.readInt();
            String extdata = bb.readString();
            Logger.info("SdkInvoker", String.format("p1:%s p2:%s ", new Object[]{Integer.valueOf(state), extdata}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], state, extdata);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2016};
        }
    }

    /**
     * Forwards the code and text of reply 2022, which answers sendRealNameAuth.
     */
    public class RealNameAuthHandler implements MessageHandler {
        public RealNameAuthHandler() {
        }

        @Override
        public boolean handle(Message4 msg) {
            Logger.info("SdkInvoker", "msg:" + msg.getContent().toString());
            MessageBuffer messageBuffer = new MessageBuffer(msg.getContent());
            int p1 = messageBuffer.readInt();
            String p2 = messageBuffer.readString();

            Logger.info("SdkInvoker", String.format("p1:%s p2:%s", new Object[]{Integer.valueOf(p1), p2}));
            SdkInvoker3.this.listener.onResult(this.getMessageTypes()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getMessageTypes() {
            return new int[]{2022};
        }
    }

}
