/*
 * Bridges a game's named platform actions to Google Play, analytics, support and patch-download
 * services. Actions arrive through doAction and doAction_cover and are sent to handlers that read
 * positional arguments from params or platform.lastArgs. Handlers answer by filling
 * platform.result and calling notifySuccess or notifyFailure, often later from another thread.
 * Login, logout and payment outcomes come back through the listener fields registered in
 * Initialize, and the login token kept in loginRet is reused by HttpLoginJL. Patch downloads form
 * a queue: MicroOutUpdate fills downPatchQueue, and each successful download starts the next until
 * the queue is empty.
 */
package com.sdk.agent;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

import com.adjust.sdk.AdjustEvent;

import unnamed.AdvertisingIdProvider;
import unnamed.AnalyticsFacade;
import unnamed.ArgsCallback;
import unnamed.BaseSdk;
import unnamed.CommandListener;
import unnamed.DownloadCallback;
import unnamed.DownloadClient;
import unnamed.ErrorListener;
import unnamed.EventReporter;
import unnamed.ExitCallback;
import unnamed.FacebookManager;
import unnamed.GooglePayManager;
import unnamed.HelpshiftConfig;
import unnamed.HelpshiftHelper;
import unnamed.HttpPoster;
import unnamed.InitCallback;
import unnamed.InitConfigBuilder;
import unnamed.KeyValue;
import unnamed.Logger2;
import unnamed.Md5Utils;
import unnamed.OrderInfo;
import unnamed.ParamPair;
import unnamed.PayCallback;
import unnamed.PersistentCache;
import unnamed.PrefsStore;
import unnamed.RecordStore;
import unnamed.ResponseListener;
import unnamed.ResultCode;
import unnamed.ResultListener;
import unnamed.RoleData;
import unnamed.SdkManager;
import unnamed.SdkParams;
import unnamed.ServicesRepairableException;
import unnamed.ServicesUnavailableException;
import unnamed.SupportMetadata;
import unnamed.WebDialog;

/**
 * activity, platform, userListener, runInThread and runInSysThread are not declared here, so they
 * are inherited from BaseSdk's hierarchy.
 */
public class Agent_impl extends BaseSdk {
    /**
     * doAction_cover compares GetUpdateDir with equals, so it is case-sensitive; the other action
     * names here are compared with equalsIgnoreCase.
     */
    public static final String CheckGoogleResource = "CheckGoogleResource";

    public static final String GetUpdateDir = "GetUpdateDir";
    public static final String ShowUrlView = "ShowUrlView";
    public static final String UserCenter = "UserCenter";
    /**
     * LoginType_Facebook's value "2" is the same literal onActivityResult tests to route results
     * to FacebookManager; logout puts loginType back to "-1".
     */
    public static final String LoginType_NPC = "1";
    public static final String LoginType_Facebook = "2";
    public String accountName = null;
    public String loginType = "-1";
    /**
     * Unlike the constants above, this action name is an instance field, compared ignoring case in
     * doAction.
     */
    public String getGpID = "GetGpID";
    /**
     * Filled by the background thread started in onCreate; it stays null until that thread
     * finishes, and also when the lookup throws.
     */
    public String gpid = null;
    //补丁下载的根目录
    String gameBaseDir;

    /**
     * Only the GetGpID action is handled here, and any other name does nothing. The result is
     * cleared first and the lookup runs on a new thread, so the caller gets the id only through
     * the later notifySuccess or notifyFailure.
     */
    @Override
    public void doAction(String action, Object[] params) {

        if (action.equalsIgnoreCase(getGpID)) {

            platform.clearResult();

            new Thread(new Runnable() {

                public void run() {
                    try {
                        // getInfo() 不声明此异常，保留下面的 catch 分支
                        if (false) {
                            throw (ServicesRepairableException) null;
                        }

                        AdvertisingIdProvider.Info myinfo = AdvertisingIdProvider.getInfo(activity);
                        String id = myinfo.getId();

                        // On success the advertising id is returned as a one-element result array.
                        platform.result = new Object[]{id};
                        platform.notifySuccess();
                        Log.d("SdkInvoker", "AdvertisingIdClient: " + id);
                    } catch (IOException e) {
                        Log.d("SdkInvoker", "AdvertisingIdClient: IOException");
                        platform.notifyFailure();
                        e.printStackTrace();
                    } catch (ServicesUnavailableException e) {
                        platform.notifyFailure();
                        Log.d("SdkInvoker", "AdvertisingIdClient: GooglePlayServicesNotAvailableException");
                        e.printStackTrace();
                    } catch (ServicesRepairableException repairableException) {
                        platform.notifyFailure();
                        Log.d("SdkInvoker", "AdvertisingIdClient: GooglePlayServicesRepairableException");
                        repairableException.printStackTrace();
                    }
                }
            }).start();


        }


    }

    /**
     * Returns true for every matched action except reportAdjustEvent, which sets it back to false
     * after running, and returns false for any name not listed.
     */
    @Override
    public boolean doAction_cover(String action, Object[] params) {
        boolean bRet = true;

        //当动作名称为  GetUpdateDir 时 
        if (action.equals(GetUpdateDir)) {
            GetUpdateDir(action, params);

        } else if (action.equalsIgnoreCase(ShowUrlView)) {
            ShowUrlView(action, params);

        } else if (action.equalsIgnoreCase(UserCenter)) {
            openUserCenter(action, params);

        } else if (action.equalsIgnoreCase(CheckGoogleResource)) {
            onCheckGoogleResource(action, params);
        } else if (action.equalsIgnoreCase("MicroOutUpdate")) {
            MicroOutUpdate(action, params);
        } else if (action.equalsIgnoreCase("HttpLoginJL")) {
            HttpLoginJL(action, params);
        } else if (action.equalsIgnoreCase("GetPackageInfo")) {
            // GetPackageInfo reads neither of its arguments, so nulls are passed.
            GetPackageInfo(null, null);
        } else if (action.equalsIgnoreCase("reportEvent")) {
            reportEvent(action, params);
        } else if (action.equalsIgnoreCase("reportAdjustEvent")) {
            reportAdjustEvent(action, params);
            bRet = false;
        } else if (action.equalsIgnoreCase("PayEndSuccess")) {
            PayEndSuccess(action, params);
        } else if (action.equalsIgnoreCase("helpshift")) {
            helpshift(action, params);
        } else if (action.equalsIgnoreCase("getLocate")) {
            getLocate(action, params);
        } else if (action.equalsIgnoreCase("initGoogleProdcutItem")) {
            initGoogleProdcutItem(action, params);
        } else {
            bRet = false;
        }

        return bRet;

    }

    /**
     * Needs at least two params. params[1] becomes the event token; concatenating with "" turns
     * any object, including null, into text before the cast.
     */
    private void reportAdjustEvent(String action, Object[] params) {
        String level = (String) (params[0] + "");
        String point = (String) (params[1] + "");
        EventReporter.report(new AdjustEvent(point));
    }

    /**
     * The whole params array is handed over as the SKU list, then a details query is started with
     * a null callback.
     */
    private void initGoogleProdcutItem(String action, Object[] params) {
        GooglePayManager.getInstance().setSkus(params);
        GooglePayManager.BillingHelper.getInstance().querySkuDetails((ArgsCallback) null);
    }

    /**
     * From Android N the first entry of the default LocaleList is used, and on older versions
     * Locale.getDefault(). Only the language code is returned, for example "en" for an English
     * locale.
     */
    private void getLocate(String action, Object[] params) {
        platform.clearResult();
        Locale defLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = LocaleList.getDefault();
            defLocale = locales.get(0);
        } else {
            defLocale = Locale.getDefault();
        }
        String locate = defLocale.getLanguage() + "";
        platform.result = new Object[]{locate};
        platform.notifySuccess();
    }

    /**
     * params[0] picks the screen, ignoring case: "conversation" or "FAQs". Any other value shows
     * nothing. A FAQs call with more than one param must have at least eight, because indexes 1 to
     * 7 are read as server and role metadata.
     */
    private void helpshift(String action, Object[] params) {
        String id = (String) (params[0] + "");
        if ("conversation".equalsIgnoreCase(id)) {
            HelpshiftHelper.showConversation(activity);
        } else if ("FAQs".equalsIgnoreCase(id)) {
            if (params.length <= 1) {
                HelpshiftHelper.showFaqs(activity);
            } else {
                String sid = (String) (params[1] + "");
                String serverName = (String) (params[2] + "");
                String rid = (String) (params[3] + "");
                String rname = (String) (params[4] + "");
                String dup = (String) (params[5] + "");
                String level = (String) (params[6] + "");
                String vip = (String) (params[7] + "");

                // Every FAQs call carrying metadata gets these same two tags.
                String[] tags = {"feedback", "paid user"};
                HashMap<String, Object> metadata = new HashMap<String, Object>();

                metadata.put("serverid", sid);
                metadata.put("servername", serverName);
                metadata.put("roleid", rid);
                metadata.put("rolename", rname);
                metadata.put("dupid", dup);
                metadata.put("level", level);
                metadata.put("vip", vip);

                SupportMetadata supportMetadata = new SupportMetadata(metadata, tags);
                HelpshiftConfig config = new HelpshiftConfig.Builder()
                        .setMetadata(supportMetadata)
                        .build();
                HelpshiftHelper.showFaqs(activity, config);
            }
        }
    }

    /**
     * Reads params as order id, pay source and amount. Only the sources "Google" and "pp" map to
     * an event key; any other source reports nothing.
     */
    private void PayEndSuccess(String action, Object[] params) {
        String orderid = (String) (params[0] + "");
        String paySource = (String) (params[1] + "");
        String amount = (String) (params[2] + "");
        String eventKey = null;
        if ("Google".equalsIgnoreCase(paySource)) {
            eventKey = "lx9ecf";

        } else if ("pp".equalsIgnoreCase(paySource)) {
            eventKey = "xuds8q";
        }
        if (eventKey != null) {
            Log.i("SdkInvoker", "PayEndSuccess:" + Arrays.toString(params) + " eventKey:" + eventKey);
            AdjustEvent event = new AdjustEvent(eventKey);
            // The amount is taken in hundredths and divided by 100, so "499" gives a revenue of
            // 4.99 USD. A value that is not numeric makes parseFloat throw NumberFormatException.
            float amountFloat = Float.parseFloat(amount);
            amountFloat /= 100;
            event.setRevenue(amountFloat, "USD");
            event.setOrderId(orderid);
            EventReporter.report(event);
        }
    }

    /**
     * When level is "6000037" a fixed event is sent and point is ignored. Otherwise a point that
     * is not blank after trimming is sent as its own event token.
     */
    private void reportEvent(String action, Object[] params) {
        String level = (String) (params[0] + "");
        String point = (String) (params[1] + "");
        if ("6000037".equalsIgnoreCase(level)) {
            EventReporter.report(new AdjustEvent("1msntk"));
        } else if (!"".equalsIgnoreCase(point.trim())) { //自定义事件
            EventReporter.report(new AdjustEvent(point));
        }
        // This check is separate from the one above. When it matches, onLevelUp receives the level
        // string parsed as an int, which is 6000018 itself.
        if ("6000018".equalsIgnoreCase(level)) { //升级事件
            AnalyticsFacade.eventLogger.onLevelUp(Integer.parseInt(level));
        }
    }

    /**
     * Returns five strings: package name, "12", "1.0.12", the Wi-Fi connection info's text form
     * and its SSID. The version values are fixed here, not read from the package manager.
     */
    private void GetPackageInfo(String action, Object[] params) {
        platform.clearResult();

        int version = 12;
        String versionName = "1.0.12";
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        Log.d("wifiInfo", wifiInfo.toString());
        Log.d("SSID", wifiInfo.getSSID());

        String pkg = activity.getPackageName();
        platform.result = new Object[]{
                pkg,
                version + "",
                versionName,
                "" + wifiInfo.toString(),
                "" + wifiInfo.getSSID()
        };
        platform.notifySuccess();
    }

    /**
     * Expects params as post URL, MD5 key and version. It needs loginRet from an earlier
     * successful login and reports failure when that is missing. The work runs through
     * runInSysThread and answers later.
     */
    private void HttpLoginJL(String action, final Object[] params) {
        platform.clearResult();

        runInSysThread(new Runnable() {

            @Override
            public void run() {
                String postUrl = (String) params[0];
                String md5key = (String) params[1];
                String version = (String) params[2];
                String token = "";

                try {
                    if (loginRet != null && loginRet.getString("token") != null) {
                        token = loginRet.getString("token");
                    } else {
                        platform.notifyFailure();
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The signature is the MD5 hex of the token followed by the key; for token "abc"
                // and key "k" it hashes "abck".
                String csign = Md5Utils.md5Hex(token + md5key);
                // NO_WRAP keeps the Base64 token free of line breaks inside the form body.
                String postData = String.format("token=%s&csign=%s&v=%s",
                        Base64.encodeToString(token.getBytes(), Base64.NO_WRAP), csign, version);
                Log.i("SdkInvoker", "postData: v=" + version);

                String ret = HttpPoster.postRequest(postUrl, postData, 10000);
                Log.i("SdkInvoker", "post ret:" + ret);
                // A null response counts as failure; otherwise the raw response text is the single
                // result.
                if (ret == null) {
                    platform.notifyFailure();
                } else {
                    platform.setResult(new Object[]{ret});
                    platform.notifySuccess();
                }

            }

        });
    }

    /**
     * Stores agent and channel numbers in the builder, appends the platform's global variables as
     * triples, and returns the builder's argument array.
     */
    @Override
    public String[] getGlobalVarStr(InitConfigBuilder initConfig, String agentName, String channelName) {

        Log.i("SdkInvoker", "getGlobalVarStr:");

        initConfig.setAgentNumber(agentName);
        initConfig.setChannelNumber(channelName);

        String[] args = platform.getGlobalVars();
        Log.i("SdkInvoker", "addGlobalVars:" + Arrays.toString(args));

        initConfig.putTriples(args);

        return initConfig.toArgArray();
    }

    @Override
    public void onCreate() {
        // Analytics is initialised before eventLogger is used on the next line.
        AnalyticsFacade.init(activity);
        AnalyticsFacade.eventLogger.onActivate();
        new Thread(new Runnable() {

            public void run() {
                try {
                    // getInfo() 不声明此异常，保留下面的 catch 分支
                    if (false) {
                        throw (ServicesRepairableException) null;
                    }

                    AdvertisingIdProvider.Info myinfo = AdvertisingIdProvider.getInfo(activity);
                    String id = myinfo.getId();

                    gpid = id;
                    Log.d("SdkInvoker", "AdvertisingIdClient: " + id);
                } catch (IOException e) {
                    Log.d("SdkInvoker", "AdvertisingIdClient: IOException");
                    e.printStackTrace();
                } catch (ServicesUnavailableException e) {
                    Log.d("SdkInvoker", "AdvertisingIdClient: GooglePlayServicesNotAvailableException");
                    e.printStackTrace();
                } catch (ServicesRepairableException repairableException) {
                    Log.d("SdkInvoker", "AdvertisingIdClient: GooglePlayServicesRepairableException");
                    repairableException.printStackTrace();
                }
            }
        }).start();
        // The app_name_en string resource is looked up by name. If it is missing, getIdentifier
        // returns 0 and getString throws Resources.NotFoundException.
        String app_name_20 = activity.getString(activity.getResources().getIdentifier("app_name_en", "string", activity.getPackageName()));
        // Apps targeting below API 23 put patches under the shared external storage root. Newer
        // targets use the app-specific external files directory named after app_name_en, with a
        // trailing slash.
        if (activity.getApplicationInfo().targetSdkVersion < 23) {
            gameBaseDir = Environment.getExternalStorageDirectory() + "/" + app_name_20 + "/";
        } else {
            gameBaseDir = activity.getExternalFilesDir(app_name_20).getAbsolutePath() + "/";
        }


        // These two stores always use the shared external root, whatever the target SDK.
        RecordStore.baseDir = Environment.getExternalStorageDirectory() + "/" + app_name_20 + "/";
        PersistentCache.basePath = Environment.getExternalStorageDirectory() + "/" + app_name_20 + "/";
        // SdkManager is initialised here, while its listeners are added later in Initialize.
        SdkManager.getInstance().init(activity);
    }

    @Override
    public void reInitialize() {


    }


    @Override
    public void onRegister(RoleData rolecreatedata) {
        super.onRegister(rolecreatedata);

        // Besides the base handling, records a registration in analytics with the fixed value
        // "gf".
        AnalyticsFacade.eventLogger.onRegister("gf");
    }


    @Override
    public void onLevelUP(RoleData roledata) {
        super.onLevelUP(roledata);
    }

    /**
     * The base handling runs first, then the analytics create-role call, then a fixed event token.
     */
    @Override
    public void onCreateRole(RoleData rolecreatedata) {
        Object[] params = platform.lastArgs;
        super.onCreateRole(rolecreatedata);
        AnalyticsFacade.eventLogger.onCreateRole();
        Log.i("SdkInvoker", "AdjustEvent kknh1z");
        EventReporter.report(new AdjustEvent("kknh1z"));

    }

    /**
     * Registers the three listener fields before initSdk. Every command the SDK sends back reports
     * code 0 to the callback, whatever the command name.
     */
    @Override
    public void Initialize(boolean bDebug, boolean bCheckLib, final InitCallback callback) {

        SdkManager.getInstance().addLoginListener(loginListener);
        SdkManager.getInstance().addLogoutListener(logoutListener);
        SdkManager.getInstance().addPayListener(payListener);
        SdkManager.getInstance().initSdk(activity, new CommandListener() {

            @Override
            public void onCommand(String command, Object[] args) {
                callback.onResult(0, null);

            }
        });
    }

    /**
     * Only logs; it sets no result and sends no notification.
     */
    private void onCheckGoogleResource(String action, Object[] params) {
        Log.i("SdkInvoker", "检查资源");

    }

    private void check_obb() {

    }

    /**
     * Parses platform.lastArgs into SdkParams and adds the device id as the model. The outcome
     * arrives later through loginListener.
     */
    @Override
    public void login() {
        Object[] params = platform.lastArgs;
        platform.clearResult();
        SdkParams loginInitParam = new SdkParams();
        loginInitParam.initParams(params);
        loginInitParam.setModel(SdkManager.getInstance().getDeviceId(activity));
        SdkManager.getInstance().startLogin(activity, loginInitParam);
    }

    /**
     * Logs out of Facebook, resets loginType, and tells userListener with null data that the user
     * left.
     */
    @Override
    public void logout() {
        FacebookManager.logout(activity);
        loginType = "-1";
        userListener.onData(null);//sdk注销退出登出回调
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("SdkInvoker", "onResume game");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("SdkInvoker", "onPause game");
    }

    /**
     * Shows the SDK's exit dialog.
     */
    @Override
    public void exit(ExitCallback callback) {
        SdkManager.getInstance().showExitDialog(activity);
    }

    /**
     * Reads a positional layout from platform.lastArgs, which needs at least sixteen entries: [6]
     * VIP, [7] amount in hundredths, [11] server name, [12] role id and [15] SKU.
     */
    @Override
    public void pay(OrderInfo orderInfo, final PayCallback callback) {

        Object[] params = platform.lastArgs;
        final String amount = params[7] + "";

        String strServerName = params[11] + "";
        String strRoleID = params[12] + "";
        String serverName = platform.roleData.serverId;
        String strRoleLevel = platform.roleData.roleId;
        String strRoleVip = params[6] + "";
        String sku = params[15] + "";

        // Joins five values with "_": params[11], params[12], roleData.serverId, roleData.roleId
        // and params[6]. For example "S1", "1001", "7", "1001" and "3" give "S1_1001_7_1001_3".
        String attach = strServerName + "_" + strRoleID + "_" + serverName + "_" + strRoleLevel + "_" + strRoleVip;

        Logger2.info("SdkInvoker", "pay :  skuid=" + sku + "  extraData=" + attach);
        GooglePayManager.pay(activity, sku, attach,
                new AnalyticsFacade.PurchaseCallback() {


                    @Override
                    public void onSuccess(String msg) {


                        // The purchase is logged in whole units, so an amount of "990" records
                        // 9.9. The game callback gets 0 on success and 1 on failure, with an empty
                        // message.
                        AnalyticsFacade.eventLogger.onPurchase(Float.parseFloat(amount) / 100);

                        Log.i("SdkInvoker", "googleplay_pay suceed : " + msg);
                        callback.onResult(0, "");
                    }

                    @Override
                    public void onFailure(String msg) {

                        Log.i("SdkInvoker", "googleplay_pay error : " + msg);
                        callback.onResult(1, "");
                    }

                }
        );
    }


    /**
     * Results go to FacebookManager only while loginType is "2", and otherwise to SdkManager.
     * GooglePayManager receives every result in both cases.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if ("2".equalsIgnoreCase(this.loginType)) {
            FacebookManager.onActivityResult(activity, requestCode, resultCode, data);
        } else {
            SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        GooglePayManager.onActivityResult2(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        GooglePayManager.onDestroy(activity);
    }

    /**
     * Always builds the path from the shared external root plus app_name_en plus "/update", even
     * when gameBaseDir uses the app-specific directory. The path is both sent as a one-element
     * result and returned.
     */
    public String GetUpdateDir(String action, Object[] params) {
        String name = activity.getString(activity.getResources().getIdentifier("app_name_en", "string", activity.getPackageName()));
        System.err.println("name : " + name);
        String value = Environment.getExternalStorageDirectory() + "/" + name + "/update";
        platform.setResult(new String[]{value});
        platform.notifySuccess();
        return value;
    }


    public void openUserCenter(String action, Object[] params) {
        // The cast needs a String first argument; any other type throws ClassCastException.
        String uid = (String) params[0];
        runInThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    private void ShowUrlView(String action, Object[] params) {
        final String url = (String) params[0];

        // The URL is passed with three fixed settings before the dialog is built.
        WebDialog.applyConfig(new Object[]{url, "10", "10", "true"});
        // The dialog is created and shown on the main looper, because Android views must be built
        // on the UI thread.
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new Runnable() {
                         public void run() {
                             Log.i("SdkInvoker", url);
                             WebDialog webDialog = new WebDialog(activity, url);
                             webDialog.show();

                         }
                     }
        );
    }

    /**
     * Created lazily on the first MicroOutUpdate from that call's last param plus "/". Later calls
     * reuse it, so a different last param is not applied.
     */
    DownloadClient downLoadPatch = null;

    /**
     * Every param except the last is a relative patch path, and the last configures the download
     * client. For {"res/a.zip", "lua/b.zip", X} two entries are queued. needRestart and the queue
     * are reset, so each call starts a fresh batch.
     */
    private void MicroOutUpdate(String action, Object[] params) {
        if (downLoadPatch == null) {
            String patchDirList = "" + params[params.length - 1] + "/";
            downLoadPatch = (new DownloadClient(patchDirList));
        }
        needRestart = false;
        platform.clearResult();
        downPatchQueue.clear();
        for (int i = 0; i < params.length - 1; i++) {
            String patchName = (String) params[i];
            downPatchQueue.add(patchName);
        }
        downloadPatchQueue();
    }

    /**
     * Holds the patches still to fetch. Only one download runs at a time, and the next is started
     * from downloadListener.onSuccess.
     */
    Queue<String> downPatchQueue = new ArrayDeque<String>();
    /**
     * Becomes true once any download starts, and is reported as the string "true" or "false" when
     * the queue empties.
     */
    boolean needRestart = false;

    private void downloadPatchQueue() {
        if (downPatchQueue.size() > 0) {
            String patchName = (String) downPatchQueue.poll();
            // Each name must contain "/", or substring gets -1 and throws
            // StringIndexOutOfBoundsException. For "res/ui/a.zip" the file goes to gameBaseDir +
            // "res/ui".
            String downloadPath = patchName.substring(0, patchName.lastIndexOf("/"));
            // A name resolving outside gameBaseDir, such as "../x/a.zip", stops the batch with
            // failure. Any remaining entries stay queued until the next MicroOutUpdate clears
            // them.
            if (!isInsideGameBaseDir(patchName)) {
                Log.i("SdkInvoker", "invalid patch path: " + patchName);
                platform.notifyFailure();
                return;
            }
            downLoadPatch.downloadFile(patchName, gameBaseDir + downloadPath, downloadListener);
        } else {
            // Reached only when the queue is empty: reports whether any download started, then
            // sends a fixed completion event.
            platform.result = new Object[]{"" + needRestart};
            platform.notifySuccess();
            Log.i("SdkInvoker", "AdjustEvent sapgfy");
            EventReporter.report(new AdjustEvent("sapgfy"));

        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Adding the separator means
     * a sibling such as "/data/game2" does not match base "/data/game". An IOException counts as
     * outside.
     */
    private boolean isInsideGameBaseDir(String relativePath) {
        try {
            String base = new File(gameBaseDir).getCanonicalPath();
            String target = new File(gameBaseDir, relativePath).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    DownloadCallback downloadListener = new DownloadCallback() {

        @Override
        public void onStart() {
            Log.i("SdkInvoker", "onStart");
            // Set on any start, so a batch where even one download begins reports true.
            needRestart = true;
        }

        @Override
        public void onProgress(long current, long max) {

        }

        @Override
        public void onSuccess(String value) {
            Log.i("SdkInvoker", "onFinish:" + value);
            // The next queue entry is started through runInSysThread instead of inside the
            // download callback.
            runInSysThread(new Runnable() {

                @Override
                public void run() {
                    downloadPatchQueue();
                }
            });
        }

        @Override
        public void onError() {
            Log.i("SdkInvoker", "onFailure");
            // One failed file fails the whole batch, and no further entries are started.
            platform.notifyFailure();
        }
    };
    /**
     * Written by loginListener on each successful login and read by HttpLoginJL.
     */
    public JSONObject loginRet = null;
    ResultListener loginListener = new ResultListener() {
        @Override
        public void onComplete(ParamPair ret, Object arg1) {
            // The result is a JSON string whose "token" holds the SDK value and whose
            // "tokenbase64" is always empty.
            JSONObject data = new JSONObject();
            try {
                String value = ret.getValue();
                data.put("token", ret.getValue());
                data.put("tokenbase64", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loginRet = data;
            Log.i("SdkInvoker", "onLoginSuccessSocket");
            platform.result = new Object[]{data.toString()};
            platform.notifySuccess();

            Log.i("SdkInvoker", "AdjustEvent jzzexd");
            EventReporter.report(new AdjustEvent("jzzexd"));

            // The "createrole" preferences key stores the login key, so registration is recorded
            // only on a key's first login on this device.
            if (PrefsStore.load(activity, "createrole", ret.getKey()) == null) {
                PrefsStore.save(activity, "createrole", ret.getKey(), "true");
                AnalyticsFacade.eventLogger.onRegister("gf");
            }
        }

        @Override
        public void onResult(KeyValue ret) {
            // Any result through this path is reported as a failed login.
            platform.notifyFailure();

        }
    };

    ErrorListener logoutListener = new ErrorListener() {
        @Override
        public void onError(int type, String tips1, String tips2) {
            Logger2.info("SdkInvoker", "游戏登出");
            // Any SDK error callback on this listener is passed to the game as a logout.
            platform.notifyLogout();//sdk注销退出登出回调
        }
    };
    ResponseListener payListener = new ResponseListener() {
        @Override
        public void onResponse(ResultCode resultCode) {
            // Every response is reported as success, whatever resultCode holds.
            platform.notifySuccess();
        }
    };
}
