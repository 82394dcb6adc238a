/*
 * Coordinates an SDK's sign-in, payment and account history through one shared instance. init
 * loads URL and channel settings, reports activation, and starts two self-repeating tasks on a
 * shared Handler: a retry of failed reports and an immersive-screen check. Login, sub-account
 * selection and payment run as activities started with request codes 1000 and 2000, and
 * onActivityResult passes their results to the single registered listener of each kind. Saved
 * accounts live in a record store as comma-separated lists whose fields go through escapeField, so
 * each add, update, remove or save reads a whole list, filters it and writes it back. init or
 * initSdk must set context before startLogin, the dialogs or the user center are used.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.zenravio.sdk.floatset.ui.FloatWebActivity;
import com.zenravio.sdk.ui.ChildAccountActivity;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.ui.PayActivity;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
    private static SdkManager instance;
    public static boolean debugMode = false;

    public Context context;

    /**
     * Default storage location. init replaces both values with those from UrlConfig, and every
     * record access passes them to RecordStore.setStorage.
     */
    public String dataDir = "data/cydata";
    String dataFile = "cy.bin";

    private Map<String, Boolean> cacheFlags = new HashMap<>();

    public int[] orientations = new int[]{1, 2, 3, 4, 6};

    /**
     * Holds the "sql_sdk_account" list read by startLogin. saveLoginRecord merges the new pair
     * into it and writes it back, so a save made before any startLogin starts from an empty list.
     */
    public String localAccount;
    /**
     * Counts startLogin calls. Only the first call of the process sends isFirstLogin=true.
     */
    int loginCount = 0;
    boolean loginSucceeded = false;
    private String agent = "";
    private String channel = "";
    public Map<String, Object> extras = new HashMap<>();
    private String deviceId = null;
    private UserArgs accountInfo;
    private ResultListener loginListener;
    private ErrorListener logoutListener;
    private ResponseListener payListener;

    // 登录会话数据
    public SessionData session = new SessionData();

    /**
     * Retries failed reports, then schedules itself again 600000 ms later (1*10*60*1000, ten
     * minutes) while SdkReporter.hasPendingRecords stays true. The chain ends on the first run
     * that finds nothing pending.
     */
    Runnable failedReportRunnable = new Runnable() {
        @Override
        public void run() {
            SdkReporter.checkFailedReportedData();
            if (SdkReporter.hasPendingRecords) {
                handler.postDelayed(failedReportRunnable, 1 * 10 * 60 * 1000);
            }
        }
    };

    private SdkManager() {
    }

    /**
     * Creates the instance on first call. The constructor is private, so this is the only way to
     * get one.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * 初始化SDK结构
     */
    public void init(Activity activity) {
        // Set first, because later methods cast context to Activity, and startLogin refuses to run
        // while it is null.
        context = activity;
        try {
            Logger2.checkLogControlFile();
            UrlConfig.loadUrls(activity);
            DeviceInfo.getUserAgent(activity);
            // Read only after UrlConfig.loadUrls has run, so these take the loaded paths instead
            // of the defaults.
            dataDir = UrlConfig.dataDir;
            dataFile = UrlConfig.accountFile;

            //load channel config
            loadChannelInfo(activity);

            //report active
            SdkReporter.init(activity, dataDir);
            //重报之前失败的记录
            SdkReporter.checkFailedReportedData();
            // Runs after the immediate recheck above, so the first timed retry comes ten minutes
            // later, and only if records are still pending.
            startFailedReportTimer();
            // reportOnce tells whether activation was already sent. Only when it returns false is
            // an active report sent with the device id.
            boolean hadSendActive = SdkReporter.reportOnce(activity, agent, channel);
            Logger2.info("SdkInvoker", "hadSendActive:" + hadSendActive);
            if (!hadSendActive) {
                String deviceId = getDeviceId(activity);
                SdkReporter.reportActiveData(activity, agent, channel, deviceId);
            }


            Logger2.info("SdkInvoker", "start checkNavigationBar");
            // Starts the immersive-mode checker, which posts itself again every 2000 ms from then
            // on. Calling init a second time starts a second chain.
            handler.postDelayed(navigationBarChecker, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms the first ten-minute retry only when records are pending. failedReportRunnable keeps
     * rescheduling itself from then on.
     */
    private void startFailedReportTimer() {
        Logger2.info("SdkInvoker", "startCheckFailedReportTimer");
        if (SdkReporter.hasPendingRecords) {
            handler.postDelayed(failedReportRunnable, 1 * 10 * 60 * 1000);
        }
    }

    /**
     * 异步回调
     */
    private CommandListener loginCallback = null;
    /**
     * Set by openUserCenter. exitUserCenter fires it once with "0" and then clears it.
     */
    CommandListener userCenterCallback = null;

    /**
     * 初始化SDK，回调方式，初始化完成后立即回调 "200"
     *
     * @param listener 初始化结果回调
     */
    public void initSdk(Activity activity, CommandListener listener) {
        // Only stores the listener and context and answers "200" at once on the calling thread.
        // None of init's configuration or reporting runs here.
        this.loginCallback = listener;
        Logger2.debug("SdkInvoker", "sdk initialie");
        context = activity;
        if (this.loginCallback != null) {
            loginCallback.onCommand("200", null);
        }
    }


    /**
     * 启动登录界面，登录结果在onActivityResult中处理
     *
     * @param activity {@link Activity} , 唤醒登录的界面
     * @param params   {@link SdkParams} , 登录参数，agent,
     *                 channel, dm(deviceid), appid ...
     */
    public void startLogin(Activity activity, SdkParams params) {
        if (context == null) {
            ToastUtils.showToast(activity, "SDK未初始化");
            return;
        }

        try {
            // Overwrites the caller's model, agent and channel with the cached device id and the
            // channel config loaded in init.
            params.setModel(getDeviceId(activity));
            params.setAgent(agent);
            params.setChannel(channel);

            // Reads every record once. The five keys hold the account pairs, the guest pair, the
            // verified-login record, the last login type and the full account list.
            Map<String, String> accountRecords = getAllStoredValues();
            String loginHistory = accountRecords.get("sql_sdk_account");
            String guestHistory = accountRecords.get("sql_sdk_guestaccount");
            String realNameVerify = accountRecords.get("sql_sdk_verifyloginaccount");
            String preLoginType = accountRecords.get("sql_sdk_pre_login_type");
            String accountList = accountRecords.get("sql_sdk_passport");
            // Cached so that saveLoginRecord can merge a new login into the list that was shown on
            // this screen.
            localAccount = loginHistory;
            Logger2.debug("SdkInvoker", "本地账号...");
            Logger2.info("SdkInvoker", "preLoginType:" + preLoginType);
            Intent intent = new Intent();
            intent.setClass(activity, LoginActivity.class);

            // Concatenating with "" turns a missing record into the text "null" rather than a null
            // extra.
            intent.putExtra("record", "" + loginHistory);
            intent.putExtra("guestRecord", "" + guestHistory);
            intent.putExtra("preLoginType", "" + preLoginType);
            intent.putExtra("verifyRcode", "" + realNameVerify);
            intent.putExtra("passportRecord", "" + accountList);

            // The args sent to the login screen form a flat key/value array: keys at even indexes,
            // their values at the odd index that follows.
            String[] arg = null;
            if (params == null) {
                Logger2.debug("SdkInvoker", "客户端未传入登录所需参数，使用测试参数");
                arg = new String[]{
                        "appid", "1",
                        "agent", "500",
                        "channel", "230",
                        "os", "1",
                        "deviceid", "a6edc47f-8cb8-41c2-86e5-178757e230a4",
                        "appkey", "APP_KEY_PLACEHOLDER",
                };
            } else {
                arg = new String[]{
                        "appid", params.getAppId(),
                        "agent", params.getAgent(),
                        "channel", params.getChannel(),
                        "os", params.getOs(),
                        "deviceid", params.getModel(),
                        "model", params.getDebug(),
                        "loginConfig", params.getLastParam()
                };
            }
            intent.putExtra("args", arg);
            Logger2.info("SdkInvoker", "loginTime:" + loginCount);
            // Only the first login screen of the process is flagged as the first login.
            if (loginCount == 0) {
                intent.putExtra("isFirstLogin", true);
            } else {
                intent.putExtra("isFirstLogin", false);
            }
            loginCount++;
            // Request code 1000 sends the screen's result to the login branch of onActivityResult.
            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加账号
     */
    public void addPassportRecord(String[] args) {
        // args must hold at least type, nick, username and password in that order. A shorter array
        // throws ArrayIndexOutOfBoundsException.
        String type = args[0];
        String nick = args[1];
        String username = args[2];
        String password = args[3];

        String passportRecord = getStoredValue("sql_sdk_passport");
        StringBuffer sbRecord = new StringBuffer();
        // The new entry is written first, so the newest account heads the list. Its fields are
        // escaped, while old entries are copied still escaped.
        sbRecord.append(escapeField(type) + "," + escapeField(nick) + "," + escapeField(username) + "," + escapeField(password));
        if (passportRecord != null) {
            // Entries are groups of four fields. Escaped commas inside a field never split it.
            String[] records = passportRecord.split(",");
            for (int i = 0; i < records.length; i += 4) {
                // A trailing group with fewer than four fields is skipped, which drops it from the
                // rewritten list.
                if (i + 3 < records.length) {
                    String t = records[i];
                    String n = records[i + 1];
                    String u = records[i + 2];
                    String p = records[i + 3];
                    // Matched case-insensitively against the unescaped stored username. For
                    // example, stored "normal,Ann,ann,p1,qq,Bo,bo,p2" plus
                    // {"normal","Ann2","ANN","p3"} becomes "normal,Ann2,ANN,p3,qq,Bo,bo,p2".
                    if (username.equalsIgnoreCase(unescapeField(u))) {
                        //判断username是否存在如果存在则覆盖旧账号密码  并进行来源的替换
                    } else {
                        sbRecord.append("," + t + "," + n + "," + u + "," + p);
                    }
                }
            }
        }
        putStoredValue("sql_sdk_passport", sbRecord.toString());
    }

    public void removePassportRecord(String username) {
        String passportRecord = getStoredValue("sql_sdk_passport");
        StringBuffer sbRecord = new StringBuffer();
        // Tracks whether an entry has already been written, so commas go only between entries.
        // Removing the last account, or having no list stored, writes an empty string.
        boolean ffirst = false;

        if (passportRecord != null) {
            String[] records = passportRecord.split(",");
            for (int i = 0; i < records.length; i += 4) {
                if (i + 3 < records.length) {
                    String t = records[i];
                    String n = records[i + 1];
                    String u = records[i + 2];
                    String p = records[i + 3];
                    if (username.equalsIgnoreCase(unescapeField(u))) {
                        //跳过要删除的账号
                    } else {
                        if (ffirst)
                            sbRecord.append(",");
                        sbRecord.append(t + "," + n + "," + u + "," + p);
                        ffirst = true;
                    }
                }
            }
        }
        putStoredValue("sql_sdk_passport", sbRecord.toString());
    }

    /**
     * 更新了账号
     */
    public void updatePassportRecord(String[] args, String nick) {
        // Same layout as addPassportRecord, with args[1] written into the nick slot of the new
        // head entry.
        String type = args[0];
        String old = args[1];
        String username = args[2];
        String password = args[3];

        String passportRecord = getStoredValue("sql_sdk_passport");
        StringBuffer sbRecord = new StringBuffer();
        sbRecord.append(escapeField(type) + "," + escapeField(old) + "," + escapeField(username) + "," + escapeField(password));
        if (passportRecord != null) {
            String[] records = passportRecord.split(",");
            for (int i = 0; i < records.length; i += 4) {
                if (i + 3 < records.length) {
                    String t = records[i];
                    String n = records[i + 1];
                    String u = records[i + 2];
                    String p = records[i + 3];
                    // Drops every stored entry whose unescaped username equals, ignoring case,
                    // either the new username or the nick parameter. A null nick never matches.
                    if (username.equalsIgnoreCase(unescapeField(u)) || unescapeField(u).equalsIgnoreCase(nick)) {
                        //判断username是否存在如果存在则覆盖旧账号密码  并进行来源的替换
                    } else {
                        sbRecord.append("," + t + "," + n + "," + u + "," + p);
                    }
                }
            }
        }
        putStoredValue("sql_sdk_passport", sbRecord.toString());
    }

    /**
     * 保存登录信息
     */
    public void saveLoginRecord(String[] args) {
        // args is a flat key/value array, as produced by splitting the login screen's result on
        // commas.
        Logger2.info("SdkInvoker", "saveLoginRecord");
        String username = null;
        String password = null;
        String phoneNum = null;
        String mobile2 = "";
        boolean isGuest = false;
        boolean fast = false;
        boolean isVerifyLogin = false;
        for (int i = 0; i < args.length; i += 2) {
            if ("username".equals(args[i])) {
                username = args[i + 1];
            } else if ("password".equals(args[i])) {
                password = args[i + 1];
            } else if ("isGuest".equals(args[i]) && "true".equals(args[i + 1])) {
                isGuest = true;
            } else if ("mobile".equalsIgnoreCase(args[i])) {
                if (i + 1 < args.length) {
                    phoneNum = args[i + 1].trim();
                }
            } else if ("isVerifyLogin".equalsIgnoreCase(args[i])) {
                isVerifyLogin = true;
                mobile2 = args[i + 1].trim();
            } else if ("fast".equalsIgnoreCase(args[i])) {
                fast = true;
            }
        }
        // 手机号登录时以手机号作为用户名
        if ("mobile".equalsIgnoreCase(SdkInvoker.loginType)) {
            if (phoneNum != null && phoneNum.length() >= 11) {
                username = phoneNum;
            }
        }
        // Fast logins, and logins lacking a username or password, save nothing at all.
        if (fast == false && username != null && password != null) {
            StringBuffer sb = new StringBuffer();
            sb.append(escapeField(username) + "," + escapeField(password));
            String records = SdkManager.getInstance().localAccount;
            if (records == null) {
                records = "";
            }
            // Verified logins skip the account-pair list and the "normal" passport entry. They
            // only write the verified record below.
            if (!isVerifyLogin && records != null) {
                // localAccount holds username,password pairs. The new pair goes first and any old
                // pair with the same unescaped username is dropped, matched case-sensitively here:
                // "ann,p1,bo,p2" saving ann/p3 gives "ann,p3,bo,p2".
                String[] res = records.split(",");
                for (int i = 0; i < res.length; i += 2) {
                    if (i + 1 < res.length) {
                        String user = res[i];
                        String pwd = res[i + 1];
                        if (!unescapeField(user).equals(username)) {
                            sb.append("," + user + "," + pwd);
                        }
                    }
                }
                SdkManager.getInstance().localAccount = sb.toString();
                SdkManager.getInstance().putStoredValue("sql_sdk_account", sb.toString());
                // Also mirrored into the full account list as type "normal", with the username
                // used as the nick.
                addPassportRecord(new String[]{
                        "normal",
                        username,
                        username,
                        password
                });
            }
            if (isGuest) {
                // The guest record holds one pair and replaces whatever was there before.
                SdkManager.getInstance().putStoredValue("sql_sdk_guestaccount", username + "," + password);
            }
            if (isVerifyLogin) {
                Logger2.info("SdkInvoker", "VerfiyAccount Save");
                addPassportRecord(new String[]{
                        "mobile",
                        mobile2,
                        username,
                        password
                });
                // Stored as "username,password,mobile". Each verified login replaces it, and
                // clearVerifyAccount empties it.
                SdkManager.getInstance().putStoredValue("sql_sdk_verifyloginaccount", username + "," + password + "," + mobile2);
            }
        }
    }

    /**
     * A field of a stored account list, its commas escaped (and the % that escapes them), so that
     * the list splits back into the same fields.
     */
    public static String escapeField(String value) {
        // % is escaped before the comma, so a literal "%2C" in a value becomes "%252C" and is not
        // turned into a comma later. "a,b%" becomes "a%2Cb%25".
        return value.replace("%", "%25").replace(",", "%2C");
    }

    /**
     * Reverses escapeField by undoing the comma first and the percent second. "a%2Cb%25" gives
     * "a,b%", and "%252C" gives back "%2C".
     */
    public static String unescapeField(String value) {
        return value.replace("%2C", ",").replace("%25", "%");
    }

    /**
     * 清除实名认证账号
     */
    public void clearVerifyAccount() {
        Logger2.info("SdkInvoker", "clearVerifyAccount");
        SdkManager.getInstance().putStoredValue("sql_sdk_verifyloginaccount", "");
    }

    /**
     * The storage is set again on every access because generateDeviceId points RecordStore at a
     * separate "deviceid" file. Without this, reads and writes could hit that file instead.
     */
    public String getStoredValue(String name) {
        RecordStore.setStorage(dataDir, dataFile);

        return RecordStore.getRecord(name);
    }

    public Map<String, String> getAllStoredValues() {
        RecordStore.setStorage(dataDir, dataFile);

        return RecordStore.getAllRecords();
    }

    public void putStoredValue(String name, String value) {
        RecordStore.setStorage(dataDir, dataFile);
        RecordStore.saveRecord(name, value);
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs later and never
     * inside the current call.
     */
    public void runOnUiThread(Activity activity, Runnable runnable) {
        //投递到主线程执行
        new Handler(activity.getMainLooper()).post(runnable);
    }

    /**
     * Returns the id stored under "deviceid01" in its own file. If none is stored, it makes a
     * 32-character UUID with the dashes removed.
     */
    private String generateDeviceId(Activity activity) {
        String deviceId = null;
        RecordStore.setStorage(dataDir, "deviceid");
        deviceId = RecordStore.getRecord("deviceid01");


        if (deviceId == null || "".equals(deviceId)) {
            if (deviceId == null || "".equals(deviceId)) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        if (deviceId == null || "".equals(deviceId)) {
            try {
                deviceId = getMacAddress2(activity).replace(":", "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (deviceId == null || "".equals(deviceId)) {
            try {
                deviceId = getAndroidId(activity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Writes the id back on every call, which leaves RecordStore pointed at the device-id file
        // until the next setStorage.
        RecordStore.setStorage(dataDir, "deviceid");
        RecordStore.saveRecord("deviceid01", deviceId);
        return deviceId;
    }

    private static String getMacAddress2(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    private static String getAndroidId(Context context) {
        String ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return ANDROID_ID;
    }

    public String getDeviceId(Activity activity) {
        // Generated or loaded at most once per process. Later calls return the cached value.
        if (deviceId == null) {
            deviceId = generateDeviceId(activity);
        }

        return deviceId;
    }

    /**
     * Each add method replaces the previous listener, so only one listener of each kind is ever
     * notified.
     */
    public void addLoginListener(ResultListener loginListener) {
        this.loginListener = loginListener;

    }

    public void addLogoutListener(ErrorListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public void addPayListener(ResponseListener payListener) {
        this.payListener = payListener;
    }

    /**
     * 展示退出窗口
     */
    public void showExitDialog(final Context context) {
        // On confirm, hides the floating views, stops SdkInvoker3, finishes the activity and ends
        // the process with System.exit(0). Cancel does nothing, and context must be an Activity.
        ExitDialog dialog = new ExitDialog(context, new ExitDialog.ExitListener() {
            @Override
            public void onConfirm() {
                hideFloatWindow();
                SdkInvoker3.getInstance().stop();
                ((Activity)context).finish();
                System.exit(0);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Activity返回时的处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.debug("SdkInvoker", "requestCode:" + requestCode + " resultCode:" + resultCode);
        // Request code 1000 covers both the login screen and the sub-account screen. 1008 returns
        // a comma-separated result, 1009 returns token, extra and user for onLoginSuccess, and any
        // other code counts as failure.
        if (requestCode == 1000) {
            if (resultCode == 1008) {
                loginSucceeded = true;
                String result = data.getExtras().getString("result");
                Logger2.debug("SdkInvoker", "sucess result");
                // The result splits into the flat key/value pairs that both saveLoginRecord and
                // UserArgs read.
                String[] array = result.split(",");

                saveLoginRecord(array);
                if (loginListener != null) {
                    accountInfo = new UserArgs(array);
                    ParamPair param = new ParamPair(accountInfo.getUsername(), accountInfo.getAuthToken());
                    param.setData(array);
                    loginListener.onComplete(param, null);
                }
            } else if (resultCode == 1009) {
                loginSucceeded = true;
                String token = data.getExtras().getString("token");
                String info = data.getExtras().getString("extra");
                // The user extra must be an Object[], or the cast throws. It is kept in session
                // before onLoginSuccess runs.
                Object[] user = (Object[]) data.getExtras().get("user");
                session.user = user;
                onLoginSuccess(token, user, info);
            } else {
                // 登录失败
                SdkReporter.reportCommonData((Activity) context, false, "sdk", agent, channel, getDeviceId((Activity) context), new Object[]{"point", "sdkend"});
                loginSucceeded = false;
                Logger2.debug("SdkInvoker", "fail");
                if (loginListener != null) {
                    loginListener.onResult(new KeyValue(resultCode + "", ""));
                }
            }
        }
        //充值返回
        else if (requestCode == 2000) {
            // The pay listener always gets code 1, whatever resultCode the pay screen returned.
            if (payListener != null) {
                payListener.onResponse(new ResultCode(1, ""));
            }
        }
    }


    /**
     * Socket登录成功
     *
     * @param accountsJson 账号列表JSON
     * @param args         是否自动登录，账户，密码，登录方式
     * @param extra        补充参数
     */
    public void onLoginSuccess(final String accountsJson, final Object[] args, final String extra) {
        try {
            // accountsJson is an array of accounts. With zero the user is told to register and the
            // listener gets null, with one it signs in, and with several the sub-account screen
            // opens.
            JSONArray array = new JSONArray(accountsJson);
            if (array.length() == 0) {
                ToastUtils.showToastWithDuration(context, "没有可用的账号信息，请重新注册", 0);
                if (loginListener != null) {
                    loginListener.onResult(null);
                }
            } else if (array.length() == 1) {

                // "sdkend" is reported before the status check, so rejected accounts are reported
                // too.
                SdkReporter.reportCommonData((Activity) context, false, "sdk", agent, channel, getDeviceId((Activity) context), new Object[]{"point", "sdkend"});
                JSONObject obj = (JSONObject) array.get(0);
                session.account = obj;
                Logger2.info("SdkInvoker", "token received");
                // Only status 1 is accepted. Any other value shows a notice and gives the listener
                // null.
                if (((int) (obj.getInt("status"))) != 1) {
                    ToastUtils.showToastWithDuration(context, "账号异常，请联系客服", 0);
                    if (loginListener != null) {
                        loginListener.onResult(null);
                    }
                } else {
                    if (loginListener != null) {
                        String type = args[3] + "";
                        String nick = null;
                        String uid = null;
                        String token = null;
                        String pwd = null;
                        // Nickname precedence: screen_name overrides nickname, and for type "fb"
                        // data.user_name overrides both. A parse failure is only logged and leaves
                        // whatever nick was already found.
                        try {
                            JSONObject extJson = new JSONObject(extra);
                            session.info = extJson;
                            if (extJson.has("nickname")) {
                                nick = extJson.getString("nickname");
                            }
                            if (extJson.has("screen_name")) {
                                nick = extJson.getString("screen_name");
                            }
                            if ("fb".equalsIgnoreCase(type)) {
                                nick = extJson.getJSONObject("data").getString("user_name");
                            }
                        } catch (Exception e) {
                            Logger2.info("SdkInvoker", e.getMessage());
                        }

                        // pwd is optional, but uid and token are required. A missing one throws
                        // JSONException, which the outer catch only prints.
                        if (obj.has("pwd"))
                            pwd = obj.getString("pwd");
                        uid = obj.getString("uid");
                        accountInfo = new UserArgs(new Object[]{"username", uid});
                        token = obj.getString("token");
                        ParamPair param = new ParamPair(uid, token);
                        // The listener's data is the whole account object as alternating keys and
                        // values.
                        param.setData(flattenJson(obj));
                        loginListener.onComplete(param, null);
                        Logger2.info("SdkInvoker", "onLoginSuccessSocket");
                        if (args != null) {
                            boolean autoLogin = (boolean) args[0];
                            // The login type is stored for the next login screen, except for
                            // "fast" logins.
                            if (!"fast".equalsIgnoreCase(args[3] + "")) {
                                putStoredValue("sql_sdk_pre_login_type", "" + args[3]);
                            }
                            // Third-party logins (QQ, wx, wb, fb) go into the account list with
                            // uid as the username, but only when both nick and pwd were found.
                            if (nick != null && pwd != null && (type.equalsIgnoreCase("QQ") || type.equalsIgnoreCase("wx") || type.equalsIgnoreCase("wb") || type.equalsIgnoreCase("fb"))) {
                                addPassportRecord(new String[]{
                                        type,
                                        nick,
                                        uid,
                                        pwd
                                });
                            }
                            if ("isGuest".equalsIgnoreCase(type)) {
                                // A guest entry uses uid as nick, the device id as username and
                                // "guest" as password.
                                addPassportRecord(new String[]{
                                        type,
                                        uid,
                                        getInstance().getDeviceId((Activity) context),
                                        "guest"
                                });
                                checkGuestAccount(uid);
                            }
                            // Manual logins are saved with args[3] used as a key and the icon URL
                            // as its value. A type of "fast" therefore sets saveLoginRecord's fast
                            // flag, and nothing is saved.
                            if (!autoLogin) {
                                String iconUrl = "";
                                if (args.length == 5) {
                                    iconUrl = (String) args[4];
                                }
                                saveLoginRecord(new String[]{
                                        "username",
                                        (String) args[1],
                                        "password",
                                        (String) args[2],
                                        (String) args[3],
                                        iconUrl,
                                });
                            }
                        }
                    }
                }
            } else {
                // Delayed 200 ms on the main looper. The screen gets the same three values and
                // uses request code 1000, so its result returns through onActivityResult.
                new Handler(((Activity) context).getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(context, ChildAccountActivity.class);
                        intent.putExtra("token", accountsJson);
                        intent.putExtra("extra", extra);
                        intent.putExtra("user", (Serializable) args);
                        ((Activity) context).startActivityForResult(intent, 1000);
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkGuestAccount(String accountNo) {
        if (!"passport_guest".equalsIgnoreCase(ChannelConfig.loginSource)) {
        }
    }

    /**
     * 平展 Json 到字符串数组
     *
     * @param json JSONObject
     * @return String[]
     */
    public String[] flattenJson(JSONObject json) {
        // Produces alternating key and value strings in the order keys() iterates. Values are
        // converted by string concatenation, so {"uid":7,"a":{"b":1}} gives
        // ["uid","7","a","{\"b\":1}"].
        List<String> data = new ArrayList<>();
        Iterator<?> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next() + "";
            String value = null;
            try {
                value = json.get(key) + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            data.add(key);
            data.add(value);
        }
        String[] array = new String[data.size()];
        data.toArray(array);
        return array;
    }

    /**
     * 隐藏浮点
     */
    public void hideFloatWindow() {
        // Failures while dismissing the floating views are only printed.
        Logger2.debug("sdki", "浮点隐藏了1");
        try {
            Logger2.debug("sdki", "浮点隐藏了2");
            FloatingViewHolder.dismissAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadChannelInfo(Activity activity) {
        // The ChannelConfig values are copied once, at init. Later changes to ChannelConfig are
        // not seen by reports or login parameters.
        agent = ChannelConfig.agent;
        channel = ChannelConfig.channel;
    }

    /**
     * 充值，结果在onActivityResult中返回
     *
     * @param activity  游戏的Activity
     * @param orderInfo 订单信息
     */
    public void startPay(Activity activity, OrderInfo orderInfo) {
        try {
            // The game screen's requested orientation is sent to the pay screen, and request code
            // 2000 sends its result to the pay branch of onActivityResult.
            int orientation = activity.getRequestedOrientation();
            Logger2.debug("SdkInvoker", "orientation:" + orientation);
            Intent intent = new Intent();
            intent.setClass(activity, PayActivity.class);
            intent.putExtra("payParams", orderInfo.getArgs());
            intent.putExtra("parentOrientation", orientation);
            activity.startActivityForResult(intent, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开用户中心网页界面
     *
     * @param listener 退出用户中心时的回调
     */
    public void openUserCenter(String url, String title, CommandListener listener) {
        // Null url and title fall back to the configured user-center URL and the default title.
        this.userCenterCallback = listener;
        if (url == null) {
            url = UrlConfig.userCenterUrl;
        }

        if (title == null) {
            title = "用户中心";
        }
        String paramStr = getInstance().buildUserCenterParams();
        // Joins the parameters with "?", or with "&" if the URL already has a query. When no
        // account has signed in, buildUserCenterParams returns null and the text "null" is
        // appended.
        url += (url.lastIndexOf("?") == -1 ? "?" : "&") + paramStr;
        FloatWebActivity.launch(context, title, url);
    }

    /**
     * 拼接网页浮窗参数
     */
    public String buildUserCenterParams() {
        String paramStr = "";
        String sign = null;
        String gid = UrlConfig.realNameGameId;
        if (accountInfo == null) {
            return null;
        }
        // The signature is the hex MD5 of the unencoded query text followed by a fixed key. The
        // query that is sent URL-encodes only the account number, while os stays fixed at 1.
        sign = Md5Utils.md5Hex("agent=" + agent +
                "&channel=" + channel +
                "&accountNumber=" + accountInfo.getUsername() +
                "&os=1" +
                "&gid=" + gid +
                "USER_CENTER_CLIENT_KEY_PLACEHOLDER");
        paramStr = "agent=" + agent +
                "&channel=" + channel +
                "&accountNumber=" + URLEncoder.encode(accountInfo.getUsername()) +
                "&os=1" +
                "&gid=" + gid +
                "&token=" + sign;
        return paramStr;
    }

    public void exitUserCenter() {
        Logger2.info("SdkInvoker", "exitUserCenter");
        // Fires at most once per openUserCenter, because the callback is cleared right after use.
        if (userCenterCallback != null) {
            Logger2.info("SdkInvoker", "exitUserCenter userCenterCallback");
            userCenterCallback.onCommand("0", null);
            userCenterCallback = null;
        }
    }

    /**
     * 显示退出确认
     */
    public void showExitConfirm() {
        // Runs on the main looper. Confirming reports logout to the listener as onError(2, "",
        // ""), and a failure to show the dialog is only printed.
        runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                SwitchDialog switchAccountDialog = new SwitchDialog(context, new SwitchDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Logger2.info("SdkInvoker", "exitListen");
                        if (logoutListener != null) {
                            logoutListener.onError(2, "", "");
                        }
                    }
                });
                try {
                    switchAccountDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created inside the constructor, so it binds to the looper of the thread that first calls
     * getInstance. That thread needs a Looper for posting to work.
     */
    Handler handler = new Handler();
    public int savedOrientation = 0;

    public Runnable navigationBarChecker = new Runnable() {
        @Override
        public void run() {
            // The task posts itself again before doing its work, so an exception in hideSystemUi
            // does not stop the two-second cycle.
            handler.postDelayed(navigationBarChecker, 2000);
            hideSystemUi();
        }
    };

    public void hideSystemUi() {
        // The three flags are separate bits, so adding them equals OR-ing them. The visibility is
        // reset only when it differs from exactly that combination, for example after the system
        // bars reappear.
        if (Build.VERSION.SDK_INT >= 19) {
            int newVer = 0;
            newVer += View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            newVer += View.SYSTEM_UI_FLAG_FULLSCREEN;
            newVer += View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            Activity activity = (Activity)context;
            int state = activity.getWindow().getDecorView().getSystemUiVisibility();
            if(state == newVer)
                return;
            Log.i("SdkInvoker","getstate:"+state+",flags:"+newVer);
            activity.getWindow().getDecorView().setSystemUiVisibility(newVer);
        }
    }

    public  void saveOrientation(Activity activity)
    {
        // savedOrientation starts at 0, so a restore called before any save requests orientation
        // 0.
        savedOrientation = activity.getRequestedOrientation();
    }

    public  void restoreOrientation(Activity activity)
    {
        int orientation = activity.getRequestedOrientation();
        // Applies the saved orientation only when the current one differs, which avoids a needless
        // orientation request.
        if (orientation != savedOrientation) {
            activity.setRequestedOrientation(savedOrientation);
        }
    }

    /**
     * Holds the last sign-in's user args, account JSON and extra info, filled by onActivityResult
     * and onLoginSuccess. clear resets all three fields.
     */
    public class SessionData {
        public Object[] user = null;
        public JSONObject account = null;
        public JSONObject info = null;

        public void clear() {
            user = null;
            account = null;
            info = null;
        }
    }

}
