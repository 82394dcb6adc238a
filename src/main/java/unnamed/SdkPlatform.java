/*
 * Adapts a game host to a channel account and payment implementation, acting as one dispatcher for
 * named actions. The constructor reads the channel numbers from an asset and picks the
 * implementation, stored in npcImpl. It sends an init-config array to the host, registers a
 * network receiver, and starts crash reporting. The host then calls dispatchAction with an action
 * name and arguments. Each handler forwards to npcImpl, PluginManager, RequestManager or local
 * stores, and reports progress only through the shared status int and result array, which the host
 * polls. Many handlers finish later on the main thread or in a network callback, so the host reads
 * result only once status leaves 1.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zenravio.sdk.receiver.NetBroadcastReceiver;
import com.zenravio.sdk.ui.AccountBindActivity;
import com.zenravio.sdk.ui.ModPwdActivity;
import com.zenravio.sdk.ui.RealNameAuthActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import npc.sdk.crasher.GlobalValue;

import org.json.JSONObject;

/**
 * SdkInvoker 是用来代理应用内SDK的入口，处理调度与各种辅助功能
 */
public class SdkPlatform {
    /**
     * Arguments of the most recent dispatchAction call, replaced on every dispatch.
     */
    public Object[] lastArgs;
    /**
     * One output slot shared by every action; a later action replaces it, and several failure
     * paths leave the previous action's value in place.
     */
    public Object[] result;
    public Activity activity;
    /**
     * Set to the newest SdkPlatform when its constructor starts, before the implementation is
     * created.
     */
    public static SdkPlatform instance;
    public boolean initialized = false;
    /**
     * Only read here, by the EnablePay action, which reports it as "true" or "false".
     */
    boolean enabled = true;
    boolean dataTrackEnabled = false;
    public String baseChannelId;
    public String baseSubChannelId;
    boolean busy = false;
    NetBroadcastReceiver netReceiver;
    static String TAG = "SdkInvoker";
    /**
     * Receives the init-config array at the end of construction and the single-element
     * {"RestartGame"} array whenever a restart is wanted.
     */
    ResultListener2 gameHost;
    /**
     * Channel implementation that every lifecycle, account and payment action goes through; chosen
     * in the constructor and replaced by initNpcImpl.
     */
    BaseSdk npcImpl;
    // 状态码: 1 处理中, 2 完成, 3 失败
    private int status = 2;
    /**
     * Defaults that stay in force when the "agent" asset is missing or cannot be read.
     */
    public String channelId = "20";
    public String subChannelId = "2";
    /**
     * Built in the constructor from the app_name_en string and UrlConfig.dataDir; used with
     * sdkAccountFile by the file-store branch of selectDB and saveDB.
     */
    String sdkAccountDir = null;
    String sdkAccountFile = null;
    String serverAddress = null;
    boolean listLoaded = false;
    /**
     * Sends the numbered requests (2000, 2001, 3000, 3001) and runs the socket connection started
     * by InitializeSocket.
     */
    RequestManager sdkManager;
    public RoleData roleData = null;

    /**
     * Construction order matters: the channel ids must be final before ChannelConfig is filled.
     * npcImpl must exist before the config is built and before the host receives it. The
     * ListenCrash dispatch at the end needs npcImpl and the plugins to be ready.
     */
    public SdkPlatform(Activity a, ResultListener2 l) {
        this.activity = a;
        this.gameHost = l;
        // Clears ChannelConfig before anything below writes channel values into it.
        ChannelConfig.resetDefaults();
        instance = this;
        roleData = new RoleData();

        Log.i(TAG, "实例化Platform");

        // With mode 6, the mode == 2 check below is false. selectLocalData and saveLocalData then
        // take the file-store branch rather than the key-value table, unless mode is changed
        // later.
        mode = 6;
        try {
            // The asset is read in one read() sized by available() and split at commas. For
            // example "35,7" gives channelId "35" and subChannelId "7". With "35" alone, channelId
            // becomes "35" first, then s1[1] throws, and subChannelId keeps "2".
            InputStream is = a.getAssets().open("agent");
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
            Log.i(TAG, "agent:" + new String(bytes).trim());
            String[] s1 = new String(bytes).trim().split(",");
            channelId = s1[0];
            subChannelId = s1[1];
        } catch (Exception e) {
            //agent文件不存在
            Log.d(TAG, "agent文件不存在");
        }

        //初始化基础信息
        baseChannelId = channelId;
        // The asset values are kept as the base ids before the channel may be overridden below.
        baseSubChannelId = subChannelId;

        //初始化sdk实现
        Log.i(TAG, "开始获取渠道实现类");
        try {
            // When checkSdkConfig is true, the channel becomes "500" and the sub-channel is the
            // base channel plus 10000, so base "20" gives "10020". A non-numeric base makes
            // parseInt throw before npcImpl is set, so the catch below installs SdkInvoker2 while
            // channelId is already "500".
            if (BaseSdk.checkSdkConfig(a, channelId, subChannelId)) {
                channelId = "500";
                subChannelId = "" + (Integer.parseInt(baseChannelId) + 10000);
                npcImpl = new SdkInvoker2();
            } else {
                // Otherwise the implementation is loaded by reflection from agentClassName, which
                // must have a public no-argument constructor. If loading fails, the error is
                // logged and SdkInvoker2 is used instead.
                npcImpl = (BaseSdk) Class.forName(agentClassName).newInstance();
            }

            // The implementation gets the base context before appOnCreate; the fallback below uses
            // the same order.
            npcImpl.appAttachBaseContext(a);
            npcImpl.appOnCreate(this);
        } catch (Exception e) {
            Log.e(TAG, "错误:" + e.getMessage());
            // The fallback runs only when no implementation was assigned. If the exception came
            // from appAttachBaseContext or appOnCreate, the half-started instance is kept without
            // a retry.
            if (npcImpl == null) {
                npcImpl = new SdkInvoker2();
                npcImpl.appAttachBaseContext(a);
                npcImpl.appOnCreate(this);
            }
        }
        //保存渠道号信息
        ChannelConfig.nativeAgent = baseChannelId;
        ChannelConfig.nativeChannel = baseSubChannelId;
        ChannelConfig.agent = channelId;
        ChannelConfig.channel = subChannelId;
        npcImpl.onCreate();

        SdkManager.getInstance().init(a);
        // getStringByName throws if app_name_en is not a string resource in this package.
        sdkAccountDir = getStringByName("app_name_en", "string") + "/" + UrlConfig.dataDir;
        sdkAccountFile = UrlConfig.accountFile;
        sdkManager = RequestManager.getInstance(a);
        // Routes the channel's session-ended notices into userListener, which decides between
        // restarting the game and finishing a requested logout.
        npcImpl.setUserListener(this.userListener);

        PluginManager pm = PluginManager.getInstance();
        //配置插件
        pm.loadPlugins(getStringByName("sdk_plugin", "string"));
        PluginManager.getInstance().onLogin(a);


        //初始化支持的方法
        disabledActions = ResourceUtil.getDeclaredMethodNames(npcImpl.getClass());
        InitConfigBuilder config = new InitConfigBuilder();
        // mode was set to 6 above, so this branch runs only if code called in between changes it.
        if (mode == 2) {
            Log.d(TAG, "config.setExtractPlugin()");
            config.setHasPluginInSdk();
        }
        // Entries are added as name, type and value triples, for example ("IsLowDev", "Boolean",
        // "true").
        String productionTime = BuildInfo.getProductionTime();
        String isLowDev = "" + DeviceClassifier.isLowEndDevice(a);
        config.put("IsLowDev", "Boolean", isLowDev);
        config.put("ProductionTime", "String", "" + productionTime);
        // A GlobalVarSdk implementation fills the same builder, already tagged with the current
        // agent and channel numbers.
        if (npcImpl instanceof GlobalVarSdk) {
            ((GlobalVarSdk) npcImpl).initGlobalVars(config.setAgentNumber(channelId).setChannelNumber(subChannelId));
        }
        // getGlobalVarStr gets a fresh builder, and the triples it returns are appended after the
        // entries above.
        config.putTriples(
                npcImpl.getGlobalVarStr(
                        new InitConfigBuilder(), channelId, subChannelId));
        Log.i(TAG, "初始化全局变量:"
                + Arrays.toString(config.toArgArray()));
        // The host receives the flattened config before the network receiver is registered and
        // before crash listening starts.
        l.onResult(config.toArgArray());


        BuildInfo bd = new BuildInfo();
        bd.collect(a);
        // The receiver kept in netReceiver is released by the Destroy action.
        registerNetReceiver();

        String ListenCrash = UrlConfig.listenCrashUrl;
        // Going through dispatchAction lets npcImpl and the plugins see this action too. An
        // exception in it is logged and does not abort construction.
        dispatchAction("ListenCrash", new Object[]{UrlConfig.realNameGameId
                , channelId + "-" + subChannelId
                , ListenCrash, deviceInfo.get("devid")});
    }

    /**
     * Field initializers run before the constructor body, even though this one is declared after
     * it, so the reflective load in the constructor sees this name.
     */
    String agentClassName = "com.sdk.agent.Agent_impl";
    /**
     * Public so the host can replace it. It receives the same codes written to status by
     * userListener, requestUserInfo, initializeSdk and pay; the default only logs.
     */
    public EventListener2 statusListener = new EventListener2() {
        @Override
        public void onEvent(int code, Object data) {
            Log.i(TAG, "empty handle");
        }
    };

    /**
     * Assigned once in the constructor; initNpcImpl does not recompute it.
     */
    Set<String> disabledActions = null;
    /**
     * Set by the first ListenCrash so that later calls only update settings instead of starting
     * crash reporting again.
     */
    boolean statsStarted = false;
    /**
     * Taken from args[2] by InitializeSocket and restartScoket.
     */
    public String socketId = "1";
    /**
     * Static and shared by all instances; this class only reads it, in getDeviceInfo and
     * listenCrash.
     */
    public static Map<String, String> deviceInfo = new HashMap<>();
    /**
     * Called when the channel ends a session. If the game did not ask for the logout, the host
     * gets RestartGame. In both cases the flag is cleared and status becomes 2.
     */
    DataCallback userListener = new DataCallback() {
        @Override
        public void onData(Object data) {
            Log.i(TAG, "logout:" + logoutRequested);
            if (!logoutRequested) {
                restartGame();
                Log.i(TAG, "重启游戏");
            }
            logoutRequested = false;
            status = 2;
            statusListener.onEvent(2, null);
        }
    };

    /**
     * Action调度执行
     *
     * @param name
     * @param args
     */
    public void dispatchAction(String name, Object[] args) {
        // npcImpl.doAction sees every action first. If doAction_cover returns true, both the
        // built-in handler and the plugin onAction call are skipped. Unknown names fall through to
        // plugins only. Any exception is logged and swallowed, so status may stay at whatever the
        // handler last set, often 1.
        try {
            lastArgs = args;
            Log.i(TAG, "doAction " + name);
            Log.i(TAG, "args " + (args == null));
            if (args != null)
                Log.i(TAG, "args:" + Arrays.toString(args));
            npcImpl.doAction(name, args);
            if (npcImpl.doAction_cover(name, args)) {
                return;
            }
            switch (name) {
                case "EnableThirdSdk":
                    enableThirdSdk(name, args);
                    break;
                case "EnableDataTrack":
                    enableDataTrack(name, args);
                    break;
                case "InitNpcImpl":
                    initNpcImpl(name, args);
                    break;
                case "Initialize":
                    initializeSdk(name, args);
                    break;
                case "GetServerList":
                    getServerList(name, args);
                    break;
                case "GetServerPageList":
                    getServerPageList(name, args);
                    break;
                case "InitializeSocket":
                    initializeSocket(name, args);
                    break;
                // Case strings must match the caller's spelling exactly, as here and in
                // "readPayMesssage".
                case "restartScoket":
                    restartSocket(name, args);
                    break;
                case "Login":
                    login(name, args);
                    break;
                case "Exit":
                    exitGame(name, args);
                    break;
                case "Logout":
                    logout(name, args);
                    break;
                case "Pay":
                    pay(name, args);
                    break;
                case "ListenCrash":
                    listenCrash(name, args);
                    break;
                case "ShowMiniWeb":
                    showMiniWeb(name, args);
                    break;
                case "MachineState":
                    getMachineState(name, args);
                    break;
                case "selectDB":
                    selectLocalData(name, args);
                    break;
                case "saveDB":
                    saveLocalData(name, args);
                    break;
                case "submitGameInfo":
                    submitRoleInfo(name, args);
                    break;
                case "getUnVerifiedOrder":
                    queryUnverifiedOrder(name, args);
                    break;
                case "VerifiedOrder":
                    verifyOrder(name, args);
                    break;
                case "EnablePay":
                    isPayEnabled(name, args);
                    break;
                case "SetClipboardTxt":
                    setClipboardText(name, args);
                    break;
                case "CreateRole":
                    createRole(name, args);
                    break;
                case "CreateRole2":
                    createRole2(name, args);
                    break;
                case "Register":
                    registerUser(name, args);
                    break;
                case "Level_up":
                    levelUp(name, args);
                    break;
                case "Pause":
                    pauseSdk(name, args);
                    break;
                case "Resume":
                    resumeSdk(name, args);
                    break;
                case "Stop":
                    stopSdk(name, args);
                    break;
                case "Destroy":
                    destroySdk(name, args);
                    break;
                case "Intent":
                    dispatchNewIntent(name, args);
                    break;
                case "Start":
                    startSdk(name, args);
                    break;
                case "Result":
                    dispatchActivityResult(name, args);
                    break;
                case "savePayMessage":
                    savePayMessage(name, args);
                    break;
                case "readPayMesssage":
                    readPayMessage(name, args);
                    break;
                case "deletePayMessage":
                    deletePayMessage(name, args);
                    break;
                case "pay_official":
                    payOfficial(name, args);
                    break;
                case "DeviceInfo":
                    getDeviceInfo(name, args);
                    break;
                case "FreeDisk":
                    getFreeDiskMb(name, args);
                    break;
                case "Contacts":
                    getContacts(name, args);
                    break;
                case "ExtractPlugin":
                    extractPlugin(name, args);
                    break;
                // "submit" and "submitGameInfo" run the same handler.
                case "submit":
                    submitRoleInfo(name, args);
                    break;
                case "ServerList":
                    requestServerList(name, args);
                    break;
                case "ServerPageList":
                    requestServerPageList(name, args);
                    break;
                // "GeneratePreOrder" is served by the command-3000 request in requestUserInfo.
                case "GeneratePreOrder":
                    requestUserInfo(name, args);
                    break;
                case "GenerateThirdOrder":
                    generateThirdOrder(name, args);
                    break;
                case "AccountBind":
                    startAccountBind(name, args);
                    break;
                case "SdkModPwd":
                    startModifyPassword(name, args);
                    break;
                case "RealNameAnth":
                    startRealNameAuth(name, args);
                    break;
                //获取个码
                case "GetQrCode":
                    getQrCode(name, args);
                    break;
                //生成个码
                case "CreateQrCode":
                    createQrCode(name, args);
                    break;
                case "DoOffcialPay":
                    startPay(name, args);
                    break;
                //游戏内部数据埋点跟踪
                case "DataTracking":
                    trackData(name, args);
                    break;
                //获取用户标识
                case "GetCurUserToken":
                    getCurUserToken(name, args);
                    break;
                case "GetCurUser":
                    getCurUser(name, args);
                    break;
                case "GetCurUserExtra":
                    getCurUserExtra(name, args);
                    break;
                case "SetLoginConfig":
                    setLoginConfig(name, args);
                    break;
                default:
                    break;
            }
            // Plugins are notified when the handler returns, which can be before work it posted to
            // the main thread has run.
            PluginManager.getInstance().onAction(name, args);
        } catch (Exception e) {
            Log.i(TAG, "error:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends command 3000. A 200 reply stores the reply string as the one-element result and gives
     * status 2. A -20 reply gives status 5, and anything else gives 3. Each outcome is also passed
     * to statusListener.
     */
    public void requestUserInfo(String name, Object[] args) {
        status = 1;
        sdkManager.send(3000, args, new ReplyCallback() {
            @Override
            public void onReply(int cmd, int code, Object data) {
                if (code == 200) {
                    String json = (String) data;
                    result = new Object[]{json};
                    status = 2;
                    statusListener.onEvent(2, result);
                } else if (code == -20) {
                    status = 5;
                    statusListener.onEvent(5, null);
                } else {
                    status = 3;
                    statusListener.onEvent(3, null);
                }
            }
        });
    }

    /**
     * The whole argument array goes to RealNameAuthActivity as the "params" extra; status is not
     * changed.
     */
    public void startRealNameAuth(final String name, final Object[] args) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent();
                it.setClass(activity, RealNameAuthActivity.class);
                it.putExtra("params", (Serializable) args);
                activity.startActivity(it);
            }
        });
    }

    /**
     * Needs a logged-in session user whose element 3 is the account type. Only "normal" (any case)
     * opens the password screen; other types get a toast. With no user, nothing happens and status
     * is unchanged.
     */
    public void startModifyPassword(final String name, final Object[] args) {
        //检查帐号类型(密码登录才可修改)
        Object[] user = SdkManager.getInstance().session.user;
        if (user != null) {
            Log.i(TAG, "SdkModPwd....");
            String accountType = (String) user[3];
            if ("normal".equalsIgnoreCase(accountType)) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        Intent it = new Intent();
                        it.setClass(activity, ModPwdActivity.class);
                        it.putExtra("params", (Serializable) args);
                        activity.startActivity(it);
                    }
                });
            } else {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "只有密码登录账号才支持修改密码", Toast.LENGTH_SHORT).show();
                    }
                });
                Log.i(TAG, "当前账号类型不能修改密码");
            }
        }
    }

    //生成个人码
    public void createQrCode(final String name, final Object[] args) {

    }

    /**
     * 启动支付
     *
     * @param name
     * @param args
     */
    public void startPay(final String name, final Object[] args) {
        // A new pay listener is added on every call. Status becomes 2 on any response, whatever
        // its ResultCode.
        status = 1;
        final OrderInfo order = new OrderInfo(roleData, args);
        final SdkManager cm = SdkManager.getInstance();
        cm.addPayListener(new ResponseListener() {
            @Override
            public void onResponse(ResultCode data) {
                status = 2;
            }
        });
        cm.startPay(activity, order);
    }

    /**
     * args[0] is the report URL, and args[1] equal to "true" selects the V3 JSON format. The rest
     * is forwarded, so with exactly two args the extras array is empty.
     */
    private void trackData(final String name, final Object[] args) {
        //上报埋点数据
        String reportUrl = (String) args[0];
        boolean isJsonV3 = "true".equals((String) args[1]);
        Object[] extraArgs = Arrays.copyOfRange(args, 2, args.length);
        String deviceId = SdkManager.getInstance().getDeviceId(activity);
        SdkReporter.reportCommonData(activity, isJsonV3, reportUrl,
                channelId, subChannelId, deviceId, extraArgs);
    }

    //获取用户标识

    private void getCurUserToken(String name, final Object[] args) {
        // Flattens the session account JSON into strings. With no account, status is 3 and result
        // keeps the previous action's value.
        status = 1;
        SdkManager.SessionData sess = SdkManager.getInstance().session;
        JSONObject account = sess.account;
        if (account == null) {
            status = 3;
        } else {
            result = toStringArray(ParamPair.flattenJson(account));
            status = 2;
        }
    }

    //获取用户扩展标识

    private void getCurUserExtra(String name, final Object[] args) {
        // Same pattern as getCurUserToken, using the session's info JSON.
        status = 1;
        SdkManager.SessionData sess = SdkManager.getInstance().session;
        final JSONObject info = sess.info;
        if (info == null) {
            status = 3;
        } else {
            result = toStringArray(ParamPair.flattenJson(info));
            status = 2;
        }
    }

    /**
     * Same pattern, converting the session user array element by element.
     */
    private void getCurUser(String name, final Object[] args) {
        status = 1;
        SdkManager.SessionData sess = SdkManager.getInstance().session;
        final Object[] user = sess.user;
        if (user == null) {
            status = 3;
        } else {
            result = toStringArray(user);
            status = 2;
        }
    }

    /**
     * A null array gives an empty one, and each element is converted with string concatenation, so
     * {1, null} becomes {"1", "null"}.
     */
    public String[] toStringArray(Object[] options) {
        String[] result;
        if (options == null) {
            result = new String[0];
        } else {
            result = new String[options.length];
            for (int i = 0; i < options.length; i++) {
                result[i] = "" + options[i];
            }
        }
        return result;
    }

    //获取个码
    public void getQrCode(final String name, final Object[] args) {

    }

    /**
     * Opens AccountBindActivity with the arguments as the "params" extra; status is not changed.
     */
    public void startAccountBind(final String name, final Object[] args) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent();
                it.setClass(activity, AccountBindActivity.class);
                it.putExtra("params", (Serializable) args);
                activity.startActivity(it);
            }
        });
    }

    /**
     * Like requestUserInfo but with command 3001, and statusListener is not notified.
     */
    public void generateThirdOrder(final String name, Object[] args) {
        status = 1;
        sdkManager.send(3001,
                args, new ReplyCallback() {
                    @Override
                    public void onReply(int i, int code, Object data) {
                        if (code == 200) {
                            result = new Object[]{(String) data};
                            status = 2;
                        } else if (code == -20) {
                            status = 5;
                        } else {
                            status = 3;
                        }
                    }
                });
    }

    /**
     * Listens for Wi-Fi state, Wi-Fi enabled-state and connectivity broadcasts.
     */
    public void registerNetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        netReceiver = new NetBroadcastReceiver();
        activity.registerReceiver(netReceiver, filter);

    }

    /**
     * Synchronous: result is the backend data for the agent in args[0]. A null value or any
     * exception gives an empty array, and status is 2 either way.
     */
    public void getServerList(String name, Object[] args) {
        status = 1;
        try {
            String agent = (String) args[0];
            result = sdkManager.getBackendData(agent);
            if (result == null) {
                result = new Object[]{};
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new Object[]{};
        }
        status = 2;
    }

    /**
     * Same as getServerList but reads the backend snapshot.
     */
    public void getServerPageList(String name, Object[] args) {
        status = 1;
        try {
            String agent = (String) args[0];
            result = sdkManager.getBackendSnapshot(agent);
            if (result == null) {
                result = new Object[]{};
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new Object[]{};
        }
        status = 2;
    }

    /**
     * Only NumberFormatException is caught here. A non-String or missing args[2] throws to the
     * dispatcher, which leaves status at 1.
     */
    public void initializeSocket(String name, Object[] args) {
        status = 1;
        try {
            socketId = (String) args[2];
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        //增加当前渠道的channelId, subChannelId, 母渠道mainChannelId, mainSubChannelId
        Object[] new_args = new Object[]{args[0], args[1], args[2], channelId, subChannelId, baseChannelId, baseSubChannelId};
        sdkManager.start(activity, new_args, new ReplyCallback() {
            @Override
            public void onReply(int i, int code, Object data) {
                Log.i(TAG, "initializeSocket reply:" + code);
                // Socket start uses its own codes: 200 gives 6, -21 gives 7, and anything else
                // gives 3.
                if (code == 200) {
                    status = 6;
                } else if (code == -21) {
                    status = 7;
                } else {
                    status = 3;
                }
            }
        });
    }

    /**
     * Updates socketId and triggers backend polling without touching status.
     */
    public void restartSocket(String name, Object[] args) {
        try {
            socketId = (String) args[2];
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        sdkManager.pollBackend();
    }

    /**
     * Sends command 2000. Only the status reflects the reply: 200 gives 2, -20 gives 5, and others
     * give 3; reply data is not stored in result.
     */
    public void requestServerList(String name, final Object[] args) {
        status = 1;
        Log.i(TAG, "do ServerList");
        sdkManager.send(2000, args, new ReplyCallback() {
            @Override
            public void onReply(int i, int code, Object data) {
                if (code == 200) {
                    status = 2;
                } else if (code == -20) {
                    status = 5;
                } else {
                    status = 3;
                }
            }
        });
    }

    /**
     * Same as requestServerList with command 2001.
     */
    public void requestServerPageList(String name, final Object[] args) {
        status = 1;
        sdkManager.send(2001, args, new ReplyCallback() {
            @Override
            public void onReply(int i, int code, Object data) {
                if (code == 200) {
                    status = 2;
                } else if (code == -20) {
                    status = 5;
                } else {
                    status = 3;
                }
            }
        });
    }

    /**
     * Polled by the host. 1 means pending, 2 means done and 3 means failed; 5, 6 and 7 come from
     * specific network replies.
     */
    public int getStatus() {
        return status;
    }

    public Object[] getResult() {
        return result;
    }

    /**
     * If an exit confirmation is configured, a restart dialog is shown and status stays 1;
     * confirming flushes the backend and finishes the activity. Otherwise the session is cleared
     * first. The first call sets initialized before the channel's async Initialize reports back,
     * so a second call arriving meanwhile takes the reInitialize path and reports 2 at once.
     */
    public void initializeSdk(String name, Object[] args) {
        status = 1;
        if (ChannelConfig.needExitConfirm) {//需要重启时弹出对话框,确认后退出
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    RestartDialog dlg = new RestartDialog(activity, new RestartDialog.RestartListener() {
                        @Override
                        public void onConfirm() {
                            RequestManager.peekInstance().flushBackend();
                            activity.finish();
                        }
                    });
                    dlg.show();
                }
            });
        } else {
            //清除用户登录信息
            SdkManager.getInstance().session.clear();
            if (initialized) {
                npcImpl.reInitialize();
                status = 2;
            } else {
                PluginManager pm = PluginManager.getInstance();
                pm.onInit(activity, args);
                initialized = true;
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "sdk.init");
                        npcImpl.Initialize(true, false,
                                new InitCallback() {
                                    @Override
                                    public void onResult(int code, String info) {
                                        if (code == 0) {
                                            status = 2;
                                            statusListener.onEvent(2, null);
                                        } else {
                                            status = 3;
                                            statusListener.onEvent(3, null);
                                        }
                                    }
                                });
                    }
                });
            }
        }
    }

    /**
     * Helpers that let the implementation or plugins set status and result directly.
     */
    public void setStatusBusy() {
        status = 1;
    }

    public void setStatusDone() {
        status = 2;
    }

    public void setStatusFailed() {
        status = 3;
    }

    public void setResult(Object[] result2) {
        this.result = result2;
    }

    /** The channel's names for the status changes: busy with no result yet, done, failed. */
    public void clearResult() {
        // Clears the result and also marks the action as pending again.
        result = null;
        status = 1;
    }

    public void notifySuccess() {
        status = 2;
    }

    public void notifyFailure() {
        status = 3;
    }

    /** The channel ended the session itself. */
    public void notifyLogout() {
        // Because logoutRequested is false unless the game called Logout, a channel-side logout
        // routed here makes the host restart the game.
        userListener.onData(null);
    }

    /**
     * Static and shared. 1 selects the key-value table for selectDB and saveDB, and any other
     * value selects the file store; the constructor sets it to 6.
     */
    public static int mode = 1;

    /**
     * Runs after each role submission, with a callback that adds no overrides.
     */
    public void queryAntiAddiction() {
        npcImpl.doAntiAddictionQuery(new AntiAddictionCallback() {
        });
    }

    /**
     * Plugins get onExit on the caller's thread before the implementation's exit runs on the main
     * thread.
     */
    public void exitGame(String name, Object[] args) {
        //插件退出调用
        PluginManager.getInstance().onExit(activity, null);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                npcImpl.exit(new ExitCallback() {
                });
            }
        });
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public String getStringByName(String name, String type) {
        int kc = activity.getResources().getIdentifier(name, type, activity.getPackageName());
        return activity.getString(kc);
    }


    public static String getStringByName(Context activity, String name, String type) {
        int kc = activity.getResources().getIdentifier(name, type, activity.getPackageName());
        return activity.getString(kc);
    }

    /**
     * Strips all double quotes and splits at commas, so "\"a\",\"b\"" gives {"a", "b"}.
     */
    public String[] getGlobalVars() {
        String text = getStringByName(activity, "globalvar", "string");
        text = text.replace("\"", "");
        return text.split(",");
    }

    /**
     * Calls one PluginManager hook and then the implementation's onDestroy. The null check and
     * reset mean a second Destroy does not unregister again, which Android would reject with an
     * IllegalArgumentException.
     */
    public void destroySdk(String name, Object[] args) {
        PluginManager.getInstance().onCreateSession(activity);
        npcImpl.onDestroy();

        //反注册网络广播
        if (netReceiver != null) {
            activity.unregisterReceiver(netReceiver);
            netReceiver = null;
        }
    }

    /**
     * Expects args as requestCode (Integer), resultCode (Integer) and the result Intent; other
     * types throw a ClassCastException that the dispatcher logs.
     */
    public void dispatchActivityResult(String name, Object[] args) {
        npcImpl.onActivityResult((Integer) args[0], (Integer) args[1], (Intent) args[2]);
    }

    /**
     * Pause, Resume, Stop and Start each call one PluginManager hook and then the matching
     * implementation callback.
     */
    public void pauseSdk(String name, Object[] args) {
        PluginManager.getInstance().onDestroySession(activity);
        npcImpl.onPause();
    }

    public void resumeSdk(String name, Object[] args) {
        PluginManager.getInstance().onSwitchRole(activity);
        npcImpl.onResume();
    }

    public void stopSdk(String name, Object[] args) {
        PluginManager.getInstance().onSetup(activity);
        npcImpl.onStop();
    }

    public void dispatchNewIntent(String name, Object[] args) {
        // args[0] must be the new Intent.
        npcImpl.onNewIntent((Intent) args[0]);
    }

    public void startSdk(String name, Object[] args) {
        PluginManager.getInstance().onInit(activity);
        npcImpl.onStart();
    }

    public void createRole2(String name, Object[] args) {

    }

    /**
     * Plugins are told on the caller's thread. The role record and the implementation are updated
     * on the main thread, and only then does status become 2.
     */
    public void createRole(String name, final Object[] args) {
        status = 1;
        //ActionCreateRole 角色创建
        PluginManager.getInstance().onSetupWithArgs(activity, args);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                roleData.logRoleEvent(args);
                npcImpl.onCreateRole(roleData);
                status = 2;
            }
        });
    }

    /**
     * Same pattern as createRole, but the role data is updated with updateRoleCreate and passed to
     * onRegister.
     */
    public void registerUser(String name, final Object[] args) {
        //ActionRegUser 注册
        status = 1;
        PluginManager.getInstance().onCreateSessionWithArgs(activity, args);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                roleData.updateRoleCreate(args);
                npcImpl.onRegister(roleData);
                status = 2;
            }
        });
    }

    /**
     * Same pattern, with roleData.levelUp and onLevelUP.
     */
    public void levelUp(String name, final Object[] args) {
        status = 1;
        //角色升级
        PluginManager.getInstance().onSwitchRoleWithArgs(activity, args);
        runOnMain(new Runnable() {
            @Override
            public void run() {

                roleData.levelUp(args);
                npcImpl.onLevelUP(roleData);
                status = 2;
            }
        });
    }

    /**
     * Saves the screen orientation before the channel login UI opens. Status stays 1, since this
     * method sets no final value.
     */
    public void login(final String name, final Object[] args) {
        SdkManager.getInstance().saveOrientation(activity);
        status = 1;
        //ActionLogin 登陆
        PluginManager.getInstance().onCallWithValue(activity, args);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                npcImpl.login();
            }
        });
    }

    /**
     * Tells a game-initiated logout from a channel-initiated one. It is set just before
     * npcImpl.logout on the main thread and cleared by userListener.
     */
    boolean logoutRequested = false;

    public void logout(final String name, final Object[] args) {
        status = 1;
        //ActionLogout 注销
        PluginManager.getInstance().onInitWithValue(activity, args);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                logoutRequested = true;
                npcImpl.logout();
            }
        });
    }

    /**
     * Arguments of the latest role submission, stored by submitRoleInfo.
     */
    Object[] lastSubmitArgs = null;

    /**
     * The order is built from the current role data and the arguments, and plugins see it before
     * the channel does. With enableNpcPay, startPay handles the payment and builds its own
     * OrderInfo from the same args.
     */
    public void pay(final String name, final Object[] args) {
        SdkManager.getInstance().saveOrientation(activity);
        status = 1;
        //ActionPay 支付
        final OrderInfo order = new OrderInfo(roleData, args);
        PluginManager.getInstance().onPay(activity, order, null);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (ChannelConfig.enableNpcPay) {//使用官方支付
                    startPay(name, args);
                } else {
                    npcImpl.pay(order, new PayCallback() {
                        @Override
                        public void onResult(int code, String info) {
                            // statusListener gets event 2 for every callback code, before status
                            // is set. Code 0 adds the payment to the role data and gives 2, codes
                            // 1 and 2 give 3, and any other code leaves status at 1.
                            Log.i(TAG, "code:" + code + " info:" + info);
                            SdkManager.getInstance().restoreOrientation(activity);
                            statusListener.onEvent(2, null);
                            switch (code) {
                                case 1:
                                    status = 3;
                                    break;
                                case 2:
                                    status = 3;
                                    break;
                                case 0:
                                    roleData.accumulatePayment(args);
                                    status = 2;
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * When false, runOnMain runs each task at once on the calling thread instead of posting it.
     */
    public boolean postToMain = true;

    /**
     * args are user id, device id, report URL and a flag that only "true" (any case) turns on. The
     * first call starts CrashSdk on the main thread. statsStarted is set before that post, so any
     * later call, even one before the post runs, only updates the URL, ids and enabled flag.
     */
    private void listenCrash(final String name, Object[] args) {
        final String userId = (String) args[0];
        final String deviceId = (String) args[1];
        final String reportUrl = (String) args[2];
        final boolean listenCrash = Boolean.parseBoolean((String) args[3]);
        if (statsStarted) {//已经启动过
            NetworkUtils2.setReportUrl(reportUrl);
            GlobalValue.getInstance().userId = userId;
            GlobalValue.getInstance().deviceId = deviceId;
            CrashLogger.setEnabled(listenCrash);
            return;
        }
        statsStarted = true;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                String[] extras = new String[]{
                        "devid", deviceInfo.get("devid"),
                        "imei", deviceInfo.get("imei"),
                        "mac", deviceInfo.get("mac"),
                        "resolution", deviceInfo.get("resolution")
                };
                CrashSdk.init(activity, userId, deviceId, reportUrl, true, extras);
            }
        });
    }

    //显示支付网页
    private void showMiniWeb(final String name, Object[] args) {
        // The full argument array configures WebDialog2 before the dialog is created on the main
        // thread.
        final String url = (String) args[0];
        //设置支付界面参数
        WebDialog2.applyConfig(args);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, url);
                final WebDialog2 proDlg = new WebDialog2(activity, url);
                proDlg.show();
            }
        });
    }

    //获取机器状态
    private void getMachineState(String name, Object[] args) {
        // On the main thread, result becomes the network type and root state as strings, for
        // example {"1", "0"}, and then status becomes 2.
        status = 1;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                int type = DeviceStateUtil.getNetworkType(activity);
                int root = DeviceStateUtil.getRootState(activity);
                Log.i(TAG, root + "");
                result = new Object[]{type + "", root + ""};
                status = 2;
            }
        });
    }

    private void selectLocalData(String name, Object[] args) {
        status = 1;
        final String key = (String) args[0];

        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The key-value branch answers a missing key with an empty result and status 2.
                // The file branch answers a missing key with status 3 and leaves result unchanged.
                if (mode == 1) {
                    KeyValueStore4 db = KeyValueStore4.getInstance(activity);
                    db.setTableName("KeyValue");
                    KeyValueRecord record = db.findRecord(key);
                    if (record != null) {
                        String value = record.getValue();
                        Object[] values = KeyValueRecord.splitValues(value);
                        result = values;
                    } else {
                        result = new Object[]{};
                    }
                    status = 2;
                    Log.i(TAG, "record-----" + record);
                } else {
                    Log.i(TAG, "sdkAccDir, sdkAccFile:"
                            + sdkAccountDir + sdkAccountFile);
                    setStatusBusy();
                    LocalFileStore.configure(sdkAccountDir, sdkAccountFile);
                    String store = LocalFileStore.getValue(key);
                    if (store != null) {
                        // Stored values are comma-joined, so "k,a,b" reads back as {"k", "a",
                        // "b"}.
                        result = store.split(",");
                        Log.i(TAG, "file selectDB:" + Arrays.toString(result));
                        setStatusDone();
                    } else {
                        setStatusFailed();
                    }
                }
            }
        });
    }

    private void saveLocalData(String name, Object[] args) {
        status = 1;
        final String key = (String) args[0];
        // Computed up front for the table branch; the file branch joins the raw args itself.
        final String value = KeyValueRecord.joinValues(args);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mode == 1) {
                    KeyValueStore4 db = KeyValueStore4.getInstance(activity);
                    db.setTableName("KeyValue");
                    db.saveValue(key, value);
                    status = 2;
                    Log.i(TAG, "saveDB end-----");
                } else {
                    setStatusBusy();
                    // Joins all args including the key at index 0, so args {"k","a","b"} store
                    // "k,a,b" under "k".
                    String data = joinArgs(args);
                    LocalFileStore.configure(sdkAccountDir, sdkAccountFile);
                    LocalFileStore.putValue(key, data);
                    Log.i(TAG, "impl saveDB:" + key + " " + data);
                    setStatusDone();
                }
            }
        });
    }

    /**
     * Comma-joins elements with no trailing comma. An empty array gives "", and a null element
     * becomes "null".
     */
    private String joinArgs(Object[] args) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            sb.append(args[i]);
            if (i < args.length - 1)
                sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Role data is updated and plugins are told before the implementation's submitGameInfo runs on
     * the main thread. The anti-addiction query follows after status becomes 2.
     */
    private void submitRoleInfo(String name, final Object[] args) {
        status = 1;
        lastSubmitArgs = args;
        roleData.updateRole(args);
        PluginManager.getInstance().onSubmitRoleInfo(activity, 1, roleData);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                npcImpl.submitGameInfo(1, roleData);
                status = 2;
                queryAntiAddiction();
            }
        });
    }

    /**
     * When the implementation's method names include this action name, nothing runs and status
     * keeps its previous value. Otherwise a background task returns the key of the first payTable
     * record whose value is not "2".
     */
    private void queryUnverifiedOrder(String name, Object[] args) {
        if (!disabledActions.contains("getUnVerifiedOrder")) {
            status = 1;
            BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
                @Override
                public String call() {
                    KeyValueStore4 db = KeyValueStore4.getInstance(activity);
                    db.setTableName("payTable");
                    List<KeyValueRecord> records = db.findAllRecords();
                    for (int i = 0; i < records.size(); i++) {
                        KeyValueRecord record = records.get(i);
                        String value = record.getValue();
                        // 值为"2"的订单已验证
                        if (!"2".equals(value)) {
                            String order = record.getKey();
                            return order;
                        }
                    }
                    return null;
                }

                @Override
                public void onResult(String data) {
                    String productID = null;
                    String order = null;
                    if (data == null) {
                        status = 3;
                    } else {
                        // The key holds "productID,order", as verifyOrder writes it. For example,
                        // key "p1,o9" with value "1" gives result {"p1", "o9"}.
                        String[] array = data.split(",");
                        productID = array[0];
                        order = array[1];
                        result = new Object[]{productID, order};
                        status = 2;
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * Marks the record with key "args0,args1" as verified by storing "2". call() returns null, so
     * the result is always {null, null}.
     */
    private void verifyOrder(String name, Object[] args) {
        // When the implementation's method names include VerifiedOrder, nothing runs and status
        // keeps its previous value.
        if (!disabledActions.contains("VerifiedOrder")) {
            status = 1;
            final String key = args[0] + "," + args[1];
            BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
                @Override
                public String call() {
                    KeyValueStore4 db = KeyValueStore4.getInstance(activity);
                    db.setTableName("payTable");
                    db.saveValue(key, "2");
                    return null;
                }

                @Override
                public void onResult(String data) {
                    if (data == null) {
                        result = new Object[]{null, null};
                    } else {
                        String[] array = data.split(",");
                        String productID = array[0];
                        String order = array[1];
                        result = new Object[]{productID, order};
                    }
                    status = 2;
                }
            });
            task.execute();
        }
    }

    /**
     * Synchronous; result becomes "true" or "false" from the enabled field.
     */
    private void isPayEnabled(String name, Object[] args) {
        status = 1;
        result = new Object[]{enabled + ""};
        status = 2;
    }

    private void payOfficial(String name, Object[] args) {
        // Runs only for numeric channel ids below 500, so an overridden channel "500" skips it and
        // status is unchanged. For any type, status stays 1 afterwards, since no branch sets a
        // final value; an unknown type does nothing.
        if (Integer.parseInt(channelId) < 500) {
            status = 1;
            final String type = (String) args[0];
            final String url = (String) args[1];
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if ("alipay".equals(type)) {
                        payByAlipay(url);
                    } else if ("tenpay".equals(type)) {
                        payByTenpay(url);
                    } else if ("alipay_direct".equals(type)) {
                        payByAlipayDirect(url);
                    } else if ("wechat".equals(type)) {
                        payByWechat(url);
                    } else if ("unionpay".equals(type)) {
                        payByUnionpay(url);
                    } else if ("payeco".equals(type)) {
                        payByPayeco(url);
                    }
                }
            });
        }
    }

    @SuppressLint("NewApi")
    public void setClipboardText(String name, Object[] args) {
        final String text = (String) args[0];
        Log.i(TAG, "Product Model: " + android.os.Build.MODEL + ","
                + android.os.Build.VERSION.SDK_INT + ","
                + android.os.Build.VERSION.RELEASE);
        // Both branches paste the trimmed text. From API 11, android.content.ClipboardManager is
        // used; older versions use the text-package class.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text.trim());
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            clipboard.setText(text.trim());
        }
    }

    /**
     * Posting makes most handlers return while status is still 1; the posted work sets the final
     * status later.
     */
    public void runOnMain(Runnable runnable) {
        if (postToMain)
            new Handler(activity.getMainLooper()).post(runnable);
        else
            runnable.run();
    }

    /**
     * args[0] and args[1] are added to LocalStore on the main thread. Failures are only logged,
     * and status is not changed.
     */
    public void savePayMessage(String name, Object[] args) {
        final Object[] oargs = args;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                String productName = (String) oargs[0];
                String imei = (String) oargs[1];
                try {
                    LocalStore.addEntry(productName, imei);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * result becomes the LocalStore contents. On an exception, status is 3 and result keeps any
     * earlier value.
     */
    public void readPayMessage(String name, Object[] args) {
        Log.i(TAG, "readPayMesssage...1");
        status = 1;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "readPayMesssage...2");
                try {
                    result = LocalStore.toArray();
                    Log.i(TAG, "结果:" + Arrays.toString(result));
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 3;
                    return;
                }
                status = 2;
            }
        });
    }

    /**
     * Clears LocalStore on the main thread without touching status; failures are only logged.
     */
    public void deletePayMessage(String name, Object[] args) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                try {
                    LocalStore.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void enableDataTrack(String name, Object[] args) {
        PluginManager.getInstance().onCallWithArgs(activity, args);
    }

    public void enableThirdSdk(String name, Object[] args) {

    }

    /**
     * 初始化
     *
     * @param name
     * @param args
     */
    public void initNpcImpl(String name, Object[] args) {
        Log.i(TAG, "InitNpcImpl");
        npcImpl = new SdkInvoker2();
        npcImpl.appOnCreate(this);
        Log.i(TAG, "InitNpcImpl appOnCreate");
        npcImpl.appAttachBaseContext(activity);
        npcImpl.Initialize(true, false, null);
        Log.i(TAG, "InitNpcImpl appAttachBaseContext");
        npcImpl.setUserListener(userListener);
    }

    /**
     * Both URL payment types open the mini web dialog with a one-element array, which also resets
     * the dialog config to just that URL.
     */
    private void payByTenpay(final String url) {
        Log.i(TAG, "doPay_tenpay:" + url);
        showMiniWeb(null, new Object[]{url});
    }

    private void payByAlipay(final String url) {
        Log.i(TAG, "doPay_alipay:" + url);
        showMiniWeb(null, new Object[]{url});
    }

    private void payByUnionpay(final String url) {
    }

    private void payByPayeco(final String url) {
    }

    private void payByWechat(final String url) {
    }

    private void payByAlipayDirect(final String orderInfo) {
    }

    /**
     * Looks up args[0] in deviceInfo. A missing key gives status 3 and leaves result unchanged.
     */
    private void getDeviceInfo(String name, Object[] args) {
        status = 1;
        String infoName = (String) args[0];
        String info = deviceInfo.get(infoName);
        if (info == null) {
            status = 3;
        } else {
            result = new Object[]{info + ""};
            Log.i(TAG, infoName + " " + info);
            status = 2;
        }
    }

    /**
     * Integer division converts bytes to megabytes before the int cast, so 3,221,225,472 bytes
     * becomes 3072.
     */
    private void getFreeDiskMb(String name, Object[] args) {
        status = 1;
        int availMb = (int) (MemoryInfo.getExternalAvailableBytes() / 1024 / 1024);
        result = new Object[]{availMb + ""};
        status = 2;
    }

    public void restartGame() {
        gameHost.onResult(new String[]{"RestartGame"});
    }

    /**
     * A failing read gives status 3; otherwise result holds the contact strings.
     */
    public void getContacts(String name, Object[] args) {
        status = 1;
        List<String> contacts = null;
        try {
            contacts = ContactReader.getInstance(activity).getContacts();
        } catch (Exception e) {
            e.printStackTrace();
            status = 3;
            return;
        }
        Log.i(TAG, "联系人查询结果:" + contacts.toString());
        result = contacts.toArray();
        status = 2;
    }

    /**
     * Versions compared in copyAssetsToUpdate. extractPlugin replaces both, and assets are
     * overwritten only when the client version is lower; for example 459 < 460 means overwrite.
     */
    public static int initConfigVersion = 460;
    public static int clientConfigVersion = 459;

    public boolean copyingAssets = false;

    /**
     * args[0] is the client config version. plugin.txt holds the bundled version on its first line
     * and '|'-separated asset names on its second. With no args, nothing is read. Any exception is
     * logged, and status ends at 2 either way.
     */
    public void extractPlugin(String name, Object[] args) {
        status = 1;
        try {
            if (args.length > 0) {
                clientConfigVersion = Integer.parseInt((String) args[0]);
                InputStreamReader isr = new InputStreamReader(activity.getResources().getAssets().open("plugin.txt"));
                BufferedReader br = new BufferedReader(isr);
                String version = br.readLine();
                String fileNames = br.readLine();
                initConfigVersion = Integer.parseInt(version);
                copyAssetsToUpdate(fileNames);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, e.getMessage());
        }
        copyingAssets = false;
        status = 2;
    }

    /**
     * Assets are copied only when the fststartgame_1 marker is absent from the app's external
     * directory. After a copy attempt, the host is told to restart.
     */
    private void copyAssetsToUpdate(String fileNames) {
        Log.i(TAG, "检查资源copyAssetsToUpdate");
        int id = activity.getResources().getIdentifier("app_name_en",
                "string", activity.getPackageName());
        String appName = activity.getString(id);
        String directory = Environment.getExternalStorageDirectory() + "/" + appName + "/";
        String storageFolderAbsolutePath = directory + "update";
        Log.i(TAG, "directory:" + directory);
        Log.i(TAG, "storageFolderAbsolutePath:" + storageFolderAbsolutePath);
        // true when the client's config version is older than the bundled one, so existing files
        // are replaced.
        boolean overwrite = clientConfigVersion >= initConfigVersion ? false : true;
        Log.i(TAG, "clientConfigVersion:" + clientConfigVersion + " initConfigVersion:" + overwrite);
        final File fstStart = new File(directory + "/fststartgame_1");
        boolean firstStartGame = !fstStart.exists();
        if (!firstStartGame) {
            copyingAssets = false;
            status = 2;
            Log.i(TAG, "firstStartGame:" + firstStartGame);
        } else {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getApplicationContext(), "正在解压游戏资源", Toast.LENGTH_SHORT).show();
                }
            });
            Log.i(TAG, "开始资源拷贝:copyAssetsToUpdate");
            copyingAssets = true;
            // Names are split on a literal '|', so "a.zip|b.zip" yields two files copied into the
            // update folder.
            String[] fileNameArray = fileNames.split("\\|");
            new File(storageFolderAbsolutePath).mkdirs();
            try {
                for (int i = 0; i < fileNameArray.length; i++) {
                    String fileName = fileNameArray[i];
                    File file = new File(storageFolderAbsolutePath
                            + "/" + fileName);
                    // Files are written under update/, created above when missing.
                    if (!file.exists() || overwrite) {
                        OutputStream fos = new FileOutputStream(file);
                        InputStream fis = activity.getAssets().open(fileName);//assets下的资源
                        // Copies in 1 KB chunks until read returns 0 or -1.
                        byte[] buffer = new byte[1024];
                        int length = fis.read(buffer);
                        while (length > 0) {
                            fos.write(buffer, 0, length);
                            length = fis.read(buffer);
                        }
                        fos.flush();
                        fis.close();
                        fos.close();
                        Log.i(TAG, "end");
                    }
                }
                try {
                    // The one-byte marker is written only after every listed file is copied, so a
                    // failed copy leaves it absent and a later start copies again.
                    OutputStream fos = new FileOutputStream(fstStart);
                    fos.write(1);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i(TAG, "资源拷贝完成:copyAssetsToUpdate");
                copyingAssets = false;
                status = 2;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.i(TAG, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, e.getMessage());
            }
            // Reached after success and after a caught FileNotFoundException or IOException, so
            // the host restarts in both cases.
            gameHost.onResult(new String[]{"RestartGame"});
            copyingAssets = false;
        }
    }

    /**
     * args[0] must be a decimal string; otherwise parseInt throws, and the dispatcher logs it
     * without changing status.
     */
    public void setLoginConfig(String name, Object[] args) {
        //设置登录模式
        ChannelConfig.loginConfig = Integer.parseInt((String) args[0]);
    }
}
