/*
 * Hosts the SDK's login screens: it reads saved account records and launch arguments from the
 * starting intent, builds an ordered map of known accounts, and picks the first login view to
 * show. The views are found by id and registered with a ViewStack, which handles showing, removal
 * and back navigation. initIntentData must run before initViews, because the page choice depends
 * on the parsed records and isFirstLogin. Login results go back to the caller through setResult,
 * with code 1008 from finishWithResult or 1009 from handleTokenResponse, and then the activity
 * finishes. The static instance is set in onCreate and cleared in onDestroy.
 */
package com.zenravio.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenravio.sdk.view.NpcFastLoginView;
import com.zenravio.sdk.view.NpcGuestFastLoginView;
import com.zenravio.sdk.view.NpcInsideLogin;
import com.zenravio.sdk.view.NpcLoginV2View;
import com.zenravio.sdk.view.NpcLoginView;
import com.zenravio.sdk.view.NpcMobileRegisterView;
import com.zenravio.sdk.view.NpcPassportLoginView;
import com.zenravio.sdk.view.NpcResetPwdView;
import com.zenravio.sdk.view.NpcUserNameRegisterView;
import com.zenravio.sdk.view.NpcVerficationLoginView;
import com.zenravio.sdk.view.PhoneLoginView;
import com.zenravio.sdk.view.QuickLoginView;
import com.zenravio.sdk.view.SendVerification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppEventsHelper;
import unnamed.R;
import unnamed.ViewStack;
import unnamed.SdkReporter;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.UrlConfig;
import unnamed.Logger2;
import unnamed.ToastUtils;
import unnamed.ChannelConfig;
import unnamed.ReplyCallback;
import unnamed.RequestManager;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity{

    /**
     * Tag used by every log call in the activity.
     */
    public static String logTag = "SdkInvoker";
    /**
     * Points at the live activity from onCreate until onDestroy, and is null outside that span.
     */
    public static LoginActivity instance;
    /**
     * Flat alternating key,value array taken from the intent's "args" extra; initIntentData pairs
     * it into configParams.
     */
    public String[] launchArgs;
    /**
     * Built from launchArgs pairs; onCreate reads "agent", "channel" and "deviceid" from it for
     * the sdkopen report.
     */
    public Map<String,String> configParams;
    ViewStack viewSwitcher;
    public List<String> recordNames;
    public AppEventsHelper resultHandler;
    /**
     * Orientation requested when the activity was created; the sensor listener acts only when this
     * is plain landscape.
     */
    private int originalOrientation;
    public static String wxAppId = "YOUR_WX_APP_ID";
    public String extraData;
    //是否是第一次登陆游戏
    public boolean isFirstLogin = true;
    /**
     * Last orientation the listener requested, kept so the same orientation is not requested again
     * on every sensor tick.
     */
    private int currentOrientation;
    /**
     * Bitmask copied from ChannelConfig.loginConfig and tested bit by bit in isLoginFlagSet.
     */
    int loginFlags = 0;

    //记录
    public String[] recordArray = new String[0];
    /**
     * Comma-split strings from the intent; passportRecords is read in groups of four (id,
     * username, uid, token), and verifyRcodes is used as a mobile account only when it has exactly
     * three parts.
     */
    public String[] guestRecords = new String[0];
    public String[] passportRecords = new String[0];
    public String[] verifyRcodes = new String[0];
    /**
     * Login type from the intent; showLoginPage clears an "isVerifyLogin" value when verifyRcodes
     * holds fewer than two parts.
     */
    public String preLoginType = null;

    //帐号保存
    public Map< String, String[]> passportCache = null;

    NpcFastLoginView fastLoginView;
    NpcLoginView loginView;
    NpcLoginV2View loginV2View;
    NpcUserNameRegisterView userNameRegisterView;
    NpcMobileRegisterView mobileRegisterView;
    NpcVerficationLoginView verificationLoginView;
    NpcPassportLoginView passportLoginView;
    NpcInsideLogin passportOldLoginView;
    QuickLoginView quickLoginView;
    PhoneLoginView phoneLoginView;
    NpcInsideLogin  insideLoginView;
    NpcResetPwdView resetPwdView;
    PopupWindow popWindow;
    /**
     * Set by handleTokenResponse; userInfo is passed back in the 1009 result, and tokensJson holds
     * the "tokens" array as text.
     */
    public Object[] userInfo;
    public String tokensJson;
    //发送短信验证码的view
    SendVerification sendVerificationView;


    private boolean isInitialized;
    private OrientationEventListener orientationListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to be called before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        instance = this;

        // Parses the intent before the layout and views are set up, because initViews reads
        // recordArray and isFirstLogin.
        initIntentData();

        setContentView(R.layout.npc_sdk_activity_huo_login);

        // Immersive sticky mode needs API 19; on older devices only the fullscreen window flag
        // applies.
        if(Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
            Logger2.debug(logTag, "SYSTEM_UI_FLAG_HIDE_NAVIGATION|SYSTEM_UI_FLAG_IMMERSIVE");
        }

        // Both fields start at the requested orientation, so the listener's first matching reading
        // decides whether a change is needed.
        originalOrientation = getRequestedOrientation();
        currentOrientation = originalOrientation;
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int rotation) {
                if(originalOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    int preOrientation = currentOrientation;
                    // Sensor angles 46–135 request reverse landscape and 226–315 request
                    // landscape. For example, a reading of 90 flips to reverse landscape once, and
                    // later readings of 90 are skipped because currentOrientation already matches.
                    // Other angles, including the unknown value -1, leave the orientation as it
                    // is.
                    if(rotation > 45 && rotation <= 135) {

                        if(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE != currentOrientation) {
                            //设置反向横屏
                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            Logger2.debug(logTag, "set Ori SCREEN_ORIENTATION_REVERSE_LANDSCAPE 2");
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    }
                    else if(rotation > 225 && rotation <= 315) {

                        if(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE != currentOrientation) {
                            //切换
                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            Logger2.debug(logTag, "set Ori SCREEN_ORIENTATION_LANDSCAPE 2");
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                }
            }
        };
        // The listener stays enabled until onDestroy disables it.
        orientationListener.enable();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();

        Logger2.info(logTag, "DataTracking.data_common: sdkopen");
        // Reports an "sdkopen" event using the agent, channel and device id parsed from the launch
        // arguments.
        SdkReporter.reportCommonData(this, false, "sdkopen", configParams.get("agent"), configParams.get("channel"), configParams.get("deviceid"), null);

        // Replaces the placeholder field values with the QQ and Weibo keys read from string
        // resources.
        qqAppId = UrlConfig.getResourceString(this, "QQ_Appid", "string" );
        weiboAppKey = UrlConfig.getResourceString(this, "WB_AppKey", "string");

    }


    /**
     * Fills the record arrays, flags and configParams from the intent extras. With no extras
     * bundle, these keep their defaults and only resultHandler is set.
     */
    private void initIntentData(){

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            String recordStr = bundle.getString("record");
            Log.i(logTag, "recordStr == null: " + (recordStr == null));
            // String.split on an empty string returns one empty element, so an empty extra gives a
            // length-1 array, not an empty one.
            guestRecords = bundle.getString("guestRecord").split(",");
            passportRecords = bundle.getString("passportRecord").split(",");
            String[] args = bundle.getStringArray("args");
            isFirstLogin = bundle.getBoolean("isFirstLogin");
            verifyRcodes = bundle.getString("verifyRcode").split(",");
            // The literal text "null" is treated as no record; otherwise filterRecord replaces
            // recordArray with the filtered pairs.
            if (recordStr != null && (!recordStr.equals("null"))) {
                filterRecord(recordStr);
            }

            preLoginType = bundle.getString("preLoginType");
            if (args != null) {
                launchArgs = args;
            }

            // Built after filterRecord, so the name list holds only the usernames that survived
            // filtering.
            this.recordNames = buildRecordNames();
            // Publishes the parsed records and arguments in SdkManager's shared extras;
            // loginThirdParty and trackEvent read "args" back from there.
            Map<String, Object> extra = SdkManager.getInstance().extras;
            extra.put("record", recordArray);
            extra.put("guestRecord", guestRecords);
            extra.put("args", args);
            extra.put("recordNames", this.recordNames);
            Logger2.debug(logTag, "初始化record size:" + recordArray.length);
            this.configParams = new HashMap<String, String>();
            if (launchArgs != null){
                // Reads launchArgs two at a time, so its length must be even. For example, [appid,
                // 7, agent, a1] gives {appid=7, agent=a1}, and a later duplicate key overwrites an
                // earlier one.
                for (int i = 0; i < launchArgs.length; i+=2){
                    this.configParams.put(launchArgs[i], launchArgs[i+1]);
                }
            }

            loginFlags = ChannelConfig.loginConfig;
        }

         // resultHandler receives every onActivityResult call made to this activity.
         resultHandler = AppEventsHelper.holder.getInstance();
    }

    /**
     * 构建登陆方式列表
     * @return
     */
    public Map< String, String[]> buildLoginMap() {
        // Each entry is a four-slot array whose first slot is a type, or a passport id. "sort"
        // holds the key order: passport uids first, in record order, then the remaining keys in
        // HashMap order. A later entry with the same key overwrites an earlier one; for example, a
        // normal record whose username matches the mobile username replaces the mobile entry.
        if(passportCache != null)
            return passportCache;
        Map< String, String[]> map = new HashMap<String, String[]>();
        List<String> keys = new ArrayList<String>();
        // The three verify parts become an entry keyed by the first part, as ["mobile", part3,
        // part1, part2].
        if(verifyRcodes.length == 3) {
            String username = verifyRcodes[0];
            String password = verifyRcodes[1];
            map.put(username, new String[] { "mobile", verifyRcodes[2], username, password});
        }
        // Username and password pairs; a trailing odd element is skipped by the bounds check.
        for(int i=0;i<recordArray.length;i+=2){
            if(i+1 < recordArray.length) {
                String username = SdkManager.unescapeField(recordArray[i]);
                String password = SdkManager.unescapeField(recordArray[i+1]);
                map.put(username, new String[]{"normal",username, username, password});
            }
        }
        // Groups of four, keyed by uid; for example, "p1,bob,u9,t" gives u9 → [p1, bob, u9, t],
        // and u9 goes to the front of the order.
        for(int i=0;i<passportRecords.length;i+=4){
            if(i+3 < passportRecords.length) {
                String id = SdkManager.unescapeField(passportRecords[i]);
                String username = SdkManager.unescapeField(passportRecords[i+1]);
                String uid = SdkManager.unescapeField(passportRecords[i+2]);
                String token = SdkManager.unescapeField(passportRecords[i+3]);
                if(!keys.contains(uid))
                    keys.add(uid);
                map.put(uid, new String[]{id, username, uid, token});
            }
        }

        for(String k:map.keySet()) {
            if(!keys.contains(k))
                keys.add(k);
        }

        String[] loginKeyArray = new String[keys.size()];
        keys.toArray(loginKeyArray);
        // "sort" is added after keys is complete, so it never lists itself.
        map.put("sort", loginKeyArray);
        Logger2.info(logTag, "passport:"+Arrays.toString(loginKeyArray));
        return map;
    }

    /**
     * Walks the accounts in "sort" order and returns true when any entry's first slot equals
     * "isGuest", ignoring case. Mobile and normal entries carry fixed types, so only passport
     * entries can match.
     */
    public boolean hasGuestAccount() {
        Map< String, String[]> loginMap = buildLoginMap();
        String[] loginUserArray = loginMap.get("sort");

        boolean hasGuest = false;
        for(int m=0;m<loginUserArray.length;m++) {
            String[] userObj = loginMap.get(loginUserArray[m]);
            String flag = userObj[0];
            if("isGuest".equalsIgnoreCase(flag)) {
                hasGuest = true;
                break;
            }
        }
        return hasGuest;
    }

    /**
     * Tests bit i of loginFlags; for example, with loginFlags 5 (binary 101), i = 0 and i = 2 give
     * true and i = 1 gives false.
     */
    public boolean isLoginFlagSet(int i) {
        int flag = loginFlags;
        return ((flag & (1 << i)) >> i) == 1;

    }

    /**
     * 初始化页面
     */


    private void initViews(){
        isInitialized = false;
        viewSwitcher = ViewStack.getInstance(this);
        // Target is 0 when recordArray holds at least one username and password pair, 1 otherwise,
        // and 2 for a repeat login.
        int target = recordArray.length > 1?0 : 1;
        if (!isFirstLogin)
            target = 2;

        fastLoginView = (NpcFastLoginView)findViewById(R.id.view_fastLogin);


        loginView = (NpcLoginView)findViewById(R.id.view_login);


        phoneLoginView = (PhoneLoginView)findViewById(R.id.phone_login_view);


        passportOldLoginView = (NpcInsideLogin)findViewById(R.id.view_passport_old_login);


        userNameRegisterView = (NpcUserNameRegisterView)findViewById(R.id.view_userNameRegister);


        quickLoginView = (QuickLoginView)findViewById(R.id.view_login_quick);


        passportLoginView = (NpcPassportLoginView)findViewById(R.id.view_passport_login);


        sendVerificationView = (SendVerification)findViewById(R.id.view_send_verification_login);


        insideLoginView = (NpcInsideLogin)findViewById(R.id.view_inside_login);
        mobileRegisterView = (NpcMobileRegisterView)findViewById(R.id.view_mobileRegister);
        verificationLoginView = (NpcVerficationLoginView)findViewById(R.id.view_verificationLogin);
        loginV2View = (NpcLoginV2View)findViewById(R.id.view_loginV2);
        resetPwdView = (NpcResetPwdView)findViewById(R.id.view_resetPwd);
        // Each page is registered with the stack hidden, so only the page chosen by showLoginPage
        // becomes visible.
        viewSwitcher.addHiddenView(fastLoginView);
        viewSwitcher.addHiddenView(loginView);
        viewSwitcher.addHiddenView(insideLoginView);
        viewSwitcher.addHiddenView(phoneLoginView);
        viewSwitcher.addHiddenView(quickLoginView);
        viewSwitcher.addHiddenView(userNameRegisterView);
        viewSwitcher.addHiddenView(sendVerificationView);
        viewSwitcher.addHiddenView(passportLoginView);
        viewSwitcher.addHiddenView(mobileRegisterView);
        viewSwitcher.addHiddenView(verificationLoginView);
        viewSwitcher.addHiddenView(loginV2View);
        viewSwitcher.addHiddenView(resetPwdView);

        showLoginPage(target);
    }

    public void showLoginPage(int target) {

        Logger2.info(logTag, "preLoginType:"+preLoginType);
        // A verify-login preference without at least a username and password to back it is
        // cleared.
        if ("isVerifyLogin".equalsIgnoreCase(preLoginType) && verifyRcodes.length < 2) {
            preLoginType = "";
        }
        Logger2.info(logTag, "isFirstLogin:"+isFirstLogin+" preLoginType:"+preLoginType);

        Map< String, String[]> loginMap = buildLoginMap();
        // 第一次登陆,展示所有的登陆方式
        String[] loginUserArray = loginMap.get("sort");

        // With no stored accounts, or none that findFirstAvailableAccount accepts, both branches
        // show the quick login page. Otherwise a first login shows the fast login page filled with
        // that account, and a repeat login shows the passport login page.
        if (isFirstLogin) {
            if (loginUserArray.length > 0) {
                String[] loginUser = findFirstAvailableAccount(loginUserArray, loginMap);
                if (loginUser == null) {
                    viewSwitcher.showView(quickLoginView);
                }
                else {
                    fastLoginView.setFastLoginAccountData(loginUser);
                    viewSwitcher.showView(fastLoginView);
                }
            }
            else {
                viewSwitcher.showView(quickLoginView);
            }
        }
        else {
            if (loginUserArray.length > 0){
                String[] account = findFirstAvailableAccount(loginUserArray, loginMap);
                if (account == null) {
                    viewSwitcher.showView(quickLoginView);
                }
                else {
                    viewSwitcher.showView(passportLoginView);
                }
            }
            else {
                viewSwitcher.showView(quickLoginView);
            }
        }
    }

    /**
     * Returns the first entry in the given key order whose type is not "third", or whose second
     * slot equals ChannelConfig.channelCode, ignoring case. For example, ["third","c1",…] is
     * skipped when channelCode is "c2". Returns null when nothing qualifies or the array is empty.
     */
    public String[] findFirstAvailableAccount(String[] userArr, Map<String, String[]> accounts) {
        String[] targetUser = null;
        for(int i=0;i< userArr.length;i++) {
            //如果是渠道的帐号,渠道的id的值是与当前帐号的id一致的才能显示
            String[] user = accounts.get(userArr[i]);
            if(!user[0].equalsIgnoreCase("third") || user[1].equalsIgnoreCase(ChannelConfig.channelCode)) {
                targetUser = user;
                break;
            }
        }

        return targetUser;
    }

    /**
     * Takes every even index of recordArray; after filtering leaves no pairs, recordArray is [""],
     * so the list holds one empty name.
     */
    private List<String> buildRecordNames(){
        List<String> recordNames = new ArrayList<String>();
        for (int i = 0; i < recordArray.length; i+=2){
            recordNames.add(recordArray[i]);
        }
        return recordNames;
    }
    /**
     * Keeps only the pairs whose username does not start with "agent" and rejoins them with
     * commas. For example, "agent1,p1,bob,p2" becomes ["bob","p2"]. When nothing is kept, the
     * empty result splits to [""], which buildLoginMap skips because it has no pair.
     */
    public void filterRecord(String recordStr) {
        String[] recordArray = recordStr.split(",");
        Logger2.debug(logTag, "filerRecord, record size:"+recordArray.length);
        StringBuffer stringBuffer = new StringBuffer();
        //去掉以agent开头的帐号记录
        if(recordArray.length > 1) {
            int addCount = 0;
            for(int i=0;i+1<recordArray.length;i+=2){
                String username = recordArray[i];
                String password = recordArray[i+1];

                if(!username.startsWith("agent")){

                    if(addCount != 0){
                        stringBuffer.append(",");
                    }

                    stringBuffer.append(username);
                    stringBuffer.append(",");
                    stringBuffer.append(password);
                    addCount++;
                }
            }
        }

        this.recordArray = stringBuffer.toString().split(",");
        Logger2.debug(logTag, "record size:"+this.recordArray.length);
    }

    @Override
    public void onBackPressed() {
        View topView = viewSwitcher.getTopView();
        Logger2.debug(logTag,"onBackPressed:"+topView);
        // On the fast login pages the back key does nothing; on every other page it pops the view
        // stack.
        if(topView instanceof NpcFastLoginView || topView instanceof NpcGuestFastLoginView) {

        }
        else {
            viewSwitcher.goBack();
        }
    }

    public NpcUserNameRegisterView getUserNameRegisterView() {
        return this.userNameRegisterView;
    }


    public NpcMobileRegisterView getMobileRegisterView() {
        return mobileRegisterView;
    }



    public NpcVerficationLoginView getVerificationLoginView() {
        return verificationLoginView;
    }



    public NpcLoginView getLoginView() {
        return loginView;
    }

    public SendVerification getSendVerificationView() {
        return sendVerificationView;
    }

    public NpcPassportLoginView getPassportLoginView() {
        return passportLoginView;
    }

    public QuickLoginView getQuickLoginView() {
        return quickLoginView;
    }

    public NpcLoginV2View getLoginV2View() {
        return loginV2View;
    }

    public PhoneLoginView getPhoneLoginView() {
        return phoneLoginView;
    }

    public NpcResetPwdView getResetPwdView() {
        return resetPwdView;
    }



    @Override
    protected void onDestroy() {

        // Clears the static reference and stops the sensor listener so neither outlives the
        // activity, then resets the shared view stack.
        instance = null;
        if (orientationListener != null) {
            orientationListener.disable();
        }
        viewSwitcher.reset();
        Logger2.info(this.logTag, "loginActiivity destory");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations suppresses the transition when the activity leaves the
        // foreground.
        this.overridePendingTransition(0,0);
    }


    /**
     * 返回登陆结果给游戏
     * @param token
     */
    public void finishWithResult(Map<String,String> token){
        // Flattens the map into "key,value,key,value" in the map's iteration order under the
        // "result" extra. For example, {uid=7} gives "uid,7", and a null value is appended as the
        // text "null".
        Intent data = new Intent();
        //返回给游戏的数据格式为 key,value,key,value
        Iterator<Map.Entry<String,String>> iterator = token.entrySet().iterator();
        int index = 0;
        StringBuffer sb = new StringBuffer();

        while (iterator.hasNext()){
            if (index != 0){
                sb.append(",");
            }
            Map.Entry<String,String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key+",");
            sb.append(value);
            index ++;
        }
        data.putExtra("result", sb.toString());
        // The stack is reset before finishing, so the next launch starts with a fresh stack.
        this.viewSwitcher.reset();
        setResult(1008, data);
        this.finish();

    }

    /**
     * A JSON body missing "extra" or "tokens" throws JSONException, which is printed, and the
     * activity stays open.
     */
    public void handleTokenResponse(Object[] userInfo, String json) {
        try {
            this.userInfo = userInfo;
            JSONObject token = new JSONObject(json);
            extraData = token.getString("extra");
            JSONArray tokenArr = token.getJSONArray("tokens");
            this.tokensJson = tokenArr.toString();
            // With no tokens, handleLoginResult(-1, -11, null) shows nothing: the null json skips
            // the error-message path, and -11 is one of the silent codes. The UI then drops the
            // fast login page and shows quick login.
            if(tokenArr.length()==0) {
                this.handleLoginResult(-1, -11, null);
                this.runOnMainThread(new Runnable() {
                    public void run() {
                        viewSwitcher.removeView(fastLoginView);
                        viewSwitcher.showView(quickLoginView);
                    }
                });
            }
            else if(tokenArr.length() >= 1)
            {
                // At least one token: the token JSON, extra text and user info go back to the
                // caller with result code 1009.
                Intent data = new Intent();

                data.putExtra("token", tokensJson);
                data.putExtra("extra", extraData);
                data.putExtra("user", userInfo);
                this.viewSwitcher.reset();

                setResult(1009, data);
                this.finish();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onSdkReady() {
    }

    /**
     * Strips quoting from nested JSON, turning {"code":4,"msg":"{\"ret\":3}"} into
     * {"code":4,"msg":{"ret":3}}. Parsing must find both "code" and msg.ret, or the method returns
     * false. Only codes 2010–2015 produce a message. showMsg starts as a generic failure text, so
     * every code in that range returns true; for example, code 2014 with code 3 shows the
     * wrong-password text.
     */
    public boolean showLoginErrorMessage(int code, String json) {
        if(json != null) {
            json = json.replace("\"{", "{").replace("}\"", "}").replace("\\\"", "\"");
            //2015:{"code":4,"msg":{"ret":3}}
            try {
                JSONObject jsonObj = new JSONObject(json);
                int retCode = jsonObj.getInt("code");
                JSONObject msg = jsonObj.getJSONObject("msg");
                int ret = msg.getInt("ret");
                if(code >= 2010 && code <= 2015) {
                    String showMsg = "登录失败";
                    if(code == 2010) {
                        if(retCode == 3)
                            showMsg = "账号异常";
                    }
                    else if(code == 2011) {//third login,帐号异常
                        if(retCode == 3) {
                            showMsg = "账号异常";
                        }
                    }
                    else if(code == 2012) { //帐号异常
                        if(retCode == 6) {
                            showMsg = "账号异常";
                        }
                    }
                    else if(code == 2013) { //注册异常
                        if(retCode == 3) {
                            showMsg = "账号已存在";
                        }
                        else {
                            showMsg = "注册失败";
                        }
                    }
                    else if(code == 2014) {//帐号登录异常
                        if(retCode == 5) {
                            showMsg = "账号不存在";
                        }
                        else if(retCode == 3) {
                            showMsg = "密码错误";
                        }
                        else if(retCode == 4) {
                            showMsg = "账号异常";
                        }
                    }
                    else if(code == 2015) {
                        if(retCode == 5) {
                            showMsg = "密码错误";
                        }
                        else if(retCode == 3) {
                            showMsg = "账号异常";
                        }
                        else if(retCode == 6) {
                            showMsg = "账号不存在";
                        }
                    }

                    if(showMsg != null) {
                        this.showMessage("" + showMsg);
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Returns true on ret 200, and also whenever showLoginErrorMessage already displayed a
     * message. Otherwise it returns false, after a toast for any ret not on the silent list. For
     * example, ret 404 falls to the default branch and shows the operation error text with 404
     * appended.
     */
    public boolean handleLoginResult(int code, int ret, String json) {

        if(!this.showLoginErrorMessage(code, json)) {

            String message = null;
            switch (ret) {

                case 200:
                    return true;
                // Silent codes: no message is shown and the result is false.
                case -1002:
                case -20: //网络异常
                case -11:
                case -10:
                case 3: //帐号已存在
                case 5: //帐号不存在
                    break;
                case 501:
                case 502:
                case 503:
                case 505:
                case 507:
                case 508:
                case 590:
                case 591:
                case 601:
                case 610:
                case 611:
                case 612:
                case 613:
                case 614:
                case 615:
                case 616:
                case 617:
                case 619:
                case 621:
                case 624:
                case 625:
                case 626:
                case 630:
                    message = "连接异常，错误代码:"+ret;
                    break;

                default:
                    message = "操作异常，错误代码:"+ret;
                    break;
            }
            if (message != null) {
                this.showMessage(message);
            }
            return false;
        }


        return true;
    }

    /**
     * The toast is built on the main thread and uses the application context.
     */
    public void showToast(final String message) {
        this.runOnMainThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null code shows the network error resource. Code "0" counts as success and shows msg. Any
     * other code shows msg and returns false. A toast is posted in every case.
     */
    public boolean handleCodeError(String errorCode, String msg) {
        Context ctx = this;
        Logger2.info(logTag, "dealCodeError:"+errorCode +"  " +msg);
        boolean isSuccess = false;
        String errorMsg = msg;
        if(errorCode == null) {
            errorMsg = ctx.getString(R.string.sdk_phonecode_netError);
        }
        else if("0".equalsIgnoreCase(errorCode)) {
            errorMsg = msg;
            isSuccess = true;
        }
        else {
            errorMsg = msg;
        }

        final String finalMsg = errorMsg;

        this.runOnMainThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), finalMsg, Toast.LENGTH_SHORT).show();
            }
        });
        return isSuccess;
    }

    /**
     * Posts the CA error resource string as a toast and always returns false, so callers can
     * return its result directly.
     */
    public boolean showCaError() {
        final String error = UrlConfig.getResourceString(this, "sdk_ca_error", "string");
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }
        });


        return false;
    }
    /**
     * Creates a Handler on the main looper for each call and posts the runnable, so it runs later
     * even when called from the main thread.
     */
    public void runOnMainThread(Runnable runnable) {
        Handler handler = new Handler(this.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Starts a new unpooled thread for each runnable.
     */
    public void runInBackground(Runnable runnable) {
        new Thread(runnable).start();
    }
    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity.
     */
    Handler handler = new Handler();
    /**
     * Shows a full-screen, focusable blank popup over v only when none is currently showing, and
     * schedules its dismissal 10000 ms later. Exceptions from inflating or showing are printed and
     * ignored.
     */
    public void show_popwindow(View v){
        try {
            if (popWindow == null || !popWindow.isShowing()){

                View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_blank,null,false);
                popWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
                popWindow.setTouchable(true);
                popWindow.showAtLocation(v, Gravity.CENTER,0,0);
                handler.postDelayed(dismissPopWindowTask,10000);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    Runnable dismissPopWindowTask = new Runnable() {
        @Override
        public void run() {
            if (popWindow != null){
                dismissPopWindow();
            }
        }
    };
    /**
     * Dismisses the popup on the main thread and nulls the field, so the next show_popwindow
     * builds a new one.
     */
    public void dismissPopWindow(){

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (popWindow != null){
                    try {
                        popWindow.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    popWindow = null;
                }
            }
        });
    }
    public  void showMessage(final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast(LoginActivity.this, message);
            }
        });

    }
    boolean isPaused = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwarded to resultHandler before the platform's own handling.
        this.resultHandler.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    String qqAppId = "YOUR_QQ_APP_ID";

    /**
     * Sends request 2011 with appid, agent and channel from the shared "args", followed by the
     * open id, access token, "android" and "fb". A 200 reply is handed to handleTokenResponse with
     * a user info array tagged "fb" that carries openidSign. A -20 reply cancels the pending
     * requests and shows the network-disconnected toast. Any other code is appended to the CA
     * error text.
     */
    public void loginThirdParty(String openId, String accessToken, final String openidSign) {
        try {
            Map<String, Object> extra = SdkManager.getInstance().extras;

            String[] args = (String[])((String[])extra.get("args"));

            SdkInvoker.initParams(args);
            String[] loginArr = {
                SdkInvoker.params.get("appid"), SdkInvoker.params.get("agent"),
                    SdkInvoker.params.get("channel"), openId, accessToken,
                "android", "fb"
            };


            RequestManager.getInstance(null).request(2011, loginArr, new ReplyCallback() {

                @Override
                public void onReply(int requestId, int resultCode, Object result) {

                    if(resultCode == 200) {
                        handleTokenResponse(new Object[]{
                                true, null, null, "fb", openidSign
                        }, (String)result);
                        
                    }
                    else {

                        if(resultCode == -20) {
                            RequestManager.getInstance(null).cancel();
                            ToastUtils.showToastResId(LoginActivity.this, R.string.error_netdisconnect, Toast.LENGTH_SHORT);
                        }
                        else {
                            ToastUtils.showToastWithDuration(LoginActivity.this, LoginActivity.this.getString(R.string.error_ca_error_code)+resultCode, Toast.LENGTH_SHORT);
                        }
                    }


                }
            }, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String weiboAppKey = "YOUR_WB_APP_KEY";
    /**
     * Rebuilds recordArray without the pairs whose unescaped username equals selectedUserName,
     * ignoring case. Kept pairs stay in their escaped form. The joined string is also saved as
     * SdkManager's localAccount and under "sql_sdk_account". For example, removing "bob" from
     * "ann,x,bob,y" leaves "ann,x".
     */
    public void removeRecord(String selectedUserName) {

        StringBuffer stringBuffer = new StringBuffer();
        int addCount = 0;
        for(int i=0;i< recordArray.length;i+=2){
            if(i+1 < recordArray.length) {
                String username = recordArray[i];
                String password = recordArray[i + 1];
                if (!SdkManager.unescapeField(username).equalsIgnoreCase(selectedUserName)) {


                    if (addCount != 0) {
                        stringBuffer.append(",");
                    }

                    stringBuffer.append(username + "," + password);
                    addCount++;
                }
            }
        }


        recordArray = stringBuffer.toString().split(",");
        SdkManager.getInstance().localAccount = stringBuffer.toString();
        SdkManager.getInstance().putStoredValue("sql_sdk_account",stringBuffer.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger2.info(logTag, "check game alive");
        SdkManager sdkInfo = SdkManager.getInstance();
        // Closes the login screen when the activity stored in SdkManager.context is destroyed or
        // finishing; isDestroyed exists only from API 17, hence the version check.
        Activity activity = (Activity)sdkInfo.context;
        if(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            finish();
        }

        if(activity.isFinishing()) {
            finish();
        }
    }

    /**
     * Reports an "sdk" event with ["point", eventData], using agent and channel reparsed from the
     * shared "args" and the device id from SdkManager.
     */
    public void trackEvent(String eventData) {
        SdkManager sdkManager = SdkManager.getInstance();
        String[] args = (String[])((String[])sdkManager.extras.get("args"));

        SdkInvoker.initParams(args);

        SdkReporter.reportCommonData(this, false, "sdk", SdkInvoker.params.get("agent"), SdkInvoker.params.get("channel"),
                sdkManager.getDeviceId(this), new Object[]{
                        "point", eventData
        });
    }
}
