/*
 * Presents real-name verification for the player. initViews reads game, role, server and user ids
 * from the intent's "params" array, asks isRealNameVerified whether the current account is already
 * verified, and shows either a completion message or the NpcRealNameAuthView form. Verification
 * status lives in one of two places, chosen by the same login test in the reader and in
 * markRealNameVerified: the session's account JSON for logged-in non-guest users, and a local
 * RecordStore entry keyed by uid otherwise. The loading popup, toast, result-code and
 * landscape-sensor helpers behave as in the other SDK screens.
 */
package com.zenravio.sdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenravio.sdk.view.NpcMessageView;
import com.zenravio.sdk.view.NpcRealNameAuthView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;
import unnamed.R;
import unnamed.RecordStore;
import unnamed.SdkManager;

public class RealNameAuthActivity extends Activity {
    public String gameId, serverId,roleId,userId;
    NpcRealNameAuthView authView;
    NpcMessageView messageView;
    PopupWindow popupWindow;
    /**
     * Built during construction on the main thread, so the ten-second dismissal it carries runs on
     * the main looper.
     */
    Handler handler=new Handler();
    /**
     * Fires 10 s after show_popwindow; a popup already dismissed and cleared is left alone.
     */
    Runnable dismissPopupRunnable=new Runnable() {
        @Override
        public void run() {
            if(popupWindow!=null){
                dismissPopupWindow();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.npc_sdk_activity_realname_auth);
        // initViews reads the intent and looks up both views, so it must run after setContentView.
        initViews();
        if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
            Logger2.debug("SdkInvoker","SYSTEM_UI_FLAG_HIDE_NAVIGATION|SYSTEM_UI_FLAG_IMMERSIVE");
        }
        originalOrientation=getRequestedOrientation();
        // Set again here because currentOrientation's field initializer ran before
        // originalOrientation had this value.
        currentOrientation=originalOrientation;
        orientationListener=new OrientationEventListener(this,SensorManager.SENSOR_DELAY_NORMAL){

            @Override
            public void onOrientationChanged(int orientation) {
                // Only a landscape request follows the sensor: 46 to 135 degrees gives reverse
                // landscape, 226 to 315 gives landscape, and any other angle changes nothing.
                if(originalOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    int o2 = currentOrientation;
                    do {
                        if (orientation > 45 && orientation <= 135) {
                            if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE != currentOrientation) {
                                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }
                            break;
                        }
                        if (orientation > 225 && orientation <= 315) {
                            if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE != currentOrientation) {
                                currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                            break;
                        }
                    } while (false);
                }
            }
        };
        orientationListener.enable();
    }

    @Override
    protected void onDestroy() {
        // Stops sensor callbacks so no orientation is requested after the activity is gone.
        if(orientationListener!=null){
            orientationListener.disable();
        }
        super.onDestroy();
    }
    /**
     * The intent's array, kept so the same object is handed to authView.
     */
    Object[] params;

    public void initViews(){
        // Needs at least four strings in the order game id, role id, server id, user id; this
        // order differs from the one ModPwdActivity reads.
        params=(Object[])getIntent().getExtras().get("params");
        gameId=(String)params[0];
        roleId=(String)params[1];
        serverId=(String)params[2];
        userId=(String)params[3];

        // Decided before the views are touched, so exactly one of them ends up visible.
        boolean isRealNameVerity=isRealNameVerified();
        authView=(NpcRealNameAuthView)findViewById(R.id.view_realname_auth);
        messageView=(NpcMessageView)findViewById(R.id.view_realname_message);
        // The form receives its arguments even when it stays hidden.
        authView.setArgs(params);

        if(isRealNameVerity) {
            messageView.setMessage("尊敬的玩家，你好:","你已经完成实名认证，祝你游戏愉快！");
            messageView.setVisibility(View.VISIBLE);
            authView.setVisibility(View.GONE);
        }else{
            messageView.setVisibility(View.GONE);
            authView.setVisibility(View.VISIBLE);
        }
    }
    public boolean isRealNameVerified(){
        SdkManager.SessionData session=SdkManager.getInstance().session;
        // Elements 1 and 3 are read below, so a non-null login result needs at least four entries.
        Object[] loginResult = session.user;
        boolean isVerity=false;
        String userId="";
        try {
            // A missing uid is logged and leaves the empty string, so the local key becomes just
            // "isRealNameVerity".
            userId=session.account.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //如果已经登录了（不是游客），则从account获取是否制定了实名认证
        if (loginResult == null||loginResult[1]==null|| "isGuest".equalsIgnoreCase("" + loginResult[3])){
            //从本地存储中获取
            RecordStore.setStorage(SdkManager.getInstance().dataDir,"data");
            // Only a stored "true" in any case counts; a null or any other value yields false.
            isVerity="true".equalsIgnoreCase(RecordStore.getRecord("isRealNameVerity"+userId));
        }else{
            JSONObject unNAMEDData = session.account;
            try {
                // A missing or non-boolean key is caught and leaves the result false.
                isVerity = unNAMEDData.getBoolean("isRealNameVerity");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isVerity;
    }
    public void markRealNameVerified(){
        SdkManager.SessionData session=SdkManager.getInstance().session;
        Object[] loginResult = session.user;

        String userId="";
        try {
            userId=session.account.getString("uid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //如果已经登录了（不是游客），则写入account，否则存入本地
        if (loginResult == null||loginResult[1]==null|| "isGuest".equalsIgnoreCase("" + loginResult[3]))
        {
            //存入本地
            RecordStore.setStorage(SdkManager.getInstance().dataDir,"data");
            // The key joins the prefix and uid exactly as the reader does, e.g. uid "42" gives
            // "isRealNameVerity42".
            RecordStore.saveRecord("isRealNameVerity"+userId,"true");
        }else{
            try {
                // Writes into the session's account JSON, where isRealNameVerified reads it for
                // non-guest users.
                SdkManager.getInstance().session.account.put("isRealNameVerity", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public void runOnMainThread(final Runnable r){
        // Always posts, even from the main thread, so r runs later rather than inline.
        Handler handler=new Handler(RealNameAuthActivity.this.getMainLooper());
        handler.post(r);
    }

    //显示loading弹窗
    public void show_popwindow(View view){
        try{
            // While a popup is showing, the call returns at once, keeping one overlay and one
            // timer.
            if(popupWindow!=null&&popupWindow.isShowing()){
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            int layout=R.layout.popwindow_blank;
            View layout_popwindow = inflater.inflate(layout,null,false);
            // A focusable full-window popup that takes touches blocks the screen beneath while a
            // request runs.
            popupWindow = new PopupWindow(layout_popwindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
            // Closes the overlay after 10,000 ms if nothing dismissed it first.
            handler.postDelayed(dismissPopupRunnable,10000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //隐藏loading弹窗
    public void dismissPopupWindow(){
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes a second dismissal, such as the timer after a manual close,
                // do nothing.
                if(popupWindow!=null) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popupWindow=null;
                }
            }
        });
    }




    //错误处理
    public boolean handleResultCode(int resultCode) {
        final String message;
        // Code 200 returns true silently; every other code toasts on the main thread and returns
        // false, and unlisted codes share the listed 5xx and 6xx text with the code appended.
        switch (resultCode){
            case -10://网络连接失败
                message="网络连接错误，请稍后重试";
                break;
            case 3://密码错误
                message="密码错误";
                break;
            case 5:
                message="账号信息不存在";
                break;
            case -11:
                message="没有可用的账号信息";
                break;
            case 200:
                return true;
            case -1002:
                message="验证码已经过期";
                break;
            case -20:
                message="当前没有网络连接，请确保你已经打开网络";
                break;
            case 501:case 502:case 503:
            case 505:case 507:case 508:
            case 610:case 611:case 612:case 613:case 614:case 615:case 616:case 617:case 619:
            case 621:case 630:
            case 601:case 590:case 591:case 624:case 625:case 626:
                message="连接异常，错误代码:"+resultCode;
                break;
            default:
                message="连接异常，错误代码:"+resultCode;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(RealNameAuthActivity.this.getApplicationContext(),message,Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }


    /**
     * Posts to the main thread so background callers can show a toast; the application context
     * ties it to the app rather than this activity.
     */
    public void showToast(final String message){
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RealNameAuthActivity.this.getApplicationContext(),message,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private int originalOrientation;
    private int currentOrientation=originalOrientation;
    private OrientationEventListener orientationListener;
}
