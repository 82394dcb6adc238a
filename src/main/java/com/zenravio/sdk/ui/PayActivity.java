/*
 * Runs a full-screen payment screen. onCreate copies an eighteen-element "payParams" array from
 * the intent into fields when extras are present, shows the amount in NpcPayView and applies the
 * same immersive and landscape-sensor handling as the other SDK screens. startPay shows a blocking
 * overlay and sends request 3001 through RequestManager with the order fields and a pay-type code;
 * a 200 reply opens a WebDialog on the reply text, while other replies close the overlay and toast
 * a failure. onResume always clears the overlay and, when finishOnResume is set, closes the
 * activity after 300 ms.
 */
package com.zenravio.sdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenravio.sdk.view.NpcPayView;

import java.util.Arrays;

import unnamed.Logger2;
import unnamed.R;
import unnamed.RequestManager;
import unnamed.ReplyCallback;
import unnamed.SdkConstants;
import unnamed.ToastUtils;
import unnamed.UrlConfig;
import unnamed.WebDialog;

public class PayActivity extends Activity {
    private NpcPayView payView;
    WebDialog payDialog;
    /**
     * Defaults used when the intent has no extras; otherwise parsePayParams overwrites every one
     * of them from payParams.
     */
    String channel="14",sdkVersion="0.0.9",environment="release",appId="9991",roleId="",serverId="",
            productLevel="一档",productId="0",amount="500",currency="1",payMode="1",rateText="0.1"
            ,extraOne="1",extraTwo="",notifyUrl="",extraThree="",extraFour="";
    /**
     * Holds payParams[11] times 100; every use divides by 100 again, so "6" is stored as 600.0 and
     * shown and sent as "6.0". Without extras the default 0.1 yields "0.001".
     */
    float rateMultiplier=0.1f;
    ImageView closeButton;
    /**
     * Static, so it is shared by every instance and outlives the activity; onCreate sets it from
     * UrlConfig.payUrls.
     */
    public  static String[] payChannels;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pay);
        // Parsing runs before setAmount below so the view shows the intent's value rather than the
        // default.
        parsePayParams(savedInstanceState);
        payView=(NpcPayView)findViewById(R.id.npc_pay);
        closeButton = (ImageView) findViewById(R.id.imageView_pay_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon ends the activity directly, without waiting for a request still
                // running.
                finish();
            }
        });
        Logger2.info("SdkInvoker","PayActivity onCreate");
        // Divides by 100 to undo the scaling applied in parsePayParams.
        payView.setAmount(""+rateMultiplier/100f);
        payChannels= UrlConfig.payUrls;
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
                // Same sensor rule as the other screens: only a landscape request follows
                // rotation; 46 to 135 degrees gives reverse landscape, 226 to 315 gives landscape,
                // and any other angle gives none.
                if(originalOrientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    int o2 = currentOrientation;
                    do {
                        if (orientation > 45 && orientation <= 135) {
                            // Skipping the request when already in that orientation avoids a
                            // repeated call on every sensor tick.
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
    public boolean onTouchEvent(MotionEvent event) {
        // Reports every touch that no view handled as consumed.
        return true;
    }

    private void parsePayParams(Bundle savedInstanceState){
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
            // Expects at least eighteen strings in the fixed order read below; a shorter array or
            // a non-string entry throws.
            Object [] payParams=(Object[])bundle.get("payParams");
            Logger2.debug("SdkInvoker","init payParams:"+ Arrays.toString(payParams));
            channel=(String) payParams[0];
            sdkVersion=(String)payParams[1];
            environment=(String)payParams[2];
            appId=(String)payParams[3];
            roleId=(String)payParams[4];
            serverId=(String)payParams[5];
            productLevel=(String)payParams[6];
            productId=(String)payParams[7];
            amount=(String)payParams[8];
            currency=(String)payParams[9];
            payMode=(String)payParams[10];
            // Throws NumberFormatException if the entry is not a number; the value is stored times
            // 100, so "0.5" becomes 50.0.
            rateMultiplier=Float.parseFloat((String)payParams[11])*100f;
            rateText=(String)payParams[12];
            extraOne=(String)payParams[13];
            extraTwo=(String)payParams[14];
            notifyUrl=(String)payParams[15];
            extraThree=(String)payParams[16];
            extraFour=(String)payParams[17];
        }
    }

    /**
     * Set on any 200 reply to the order request.
     */
    public boolean paySucceeded=false;
    boolean pending=false;
    public void startPay(View view,final int payType){
        Logger2.info("SdkInvoker","do_pay："+payType);
        // Maps the pay type to the request code: levelTwo sends "2", levelThree sends "4", any
        // other value sends "1".
        String payTypeStr="1";
        if(payType==SdkConstants.levelTwo)
            payTypeStr="2";
        else if(payType == SdkConstants.levelThree){
            payTypeStr="4";
        }
        // The overlay stays until the reply arrives; unlike the other screens, this one schedules
        // no timeout.
        show_popwindow(view);
        // Request fields in order: channel, environment, amount, currency, notify URL, rate
        // divided by 100 to undo the scaling, extraThree, pay-type code.
        String[] objs={channel,environment,amount,currency,notifyUrl,""+rateMultiplier/100f,extraThree,payTypeStr
        };
        RequestManager.getInstance().request(3001, objs, new ReplyCallback() {
            @Override
            public void onReply(int requestId, int code, Object obj) {
                // Every reply closes the overlay first; dismissPopupWindow posts to the main
                // thread, so it works from whichever thread delivers the reply.
                dismissPopupWindow();
                if(code==200){
                    paySucceeded=true;

                    // On success the reply object is cast to String; the three pay types each pass
                    // it to showPayDialog in the same four-element form.
                    String data=(String)obj;
                    Logger2.info("SdkInvoker","payType:"+payType+"   "+ SdkConstants.levelThree);

                    if(payType== SdkConstants.levelThree){
                        handleOrderInfo(data);
                    }
                    else if(payType== SdkConstants.levelTwo){
                        handleOrderUrl(data);
                    }else{
                        String orderStr=data;
                        Log.i("SdkInvoker","orderStr:"+orderStr);
                        // The reply is the first element, which showPayDialog loads; the other
                        // three entries go unchanged to WebDialog.applyConfig.
                        Object [] payParams={orderStr,"35", "30","true"};

                        showPayDialog(null, payParams);
                    }

                }else if(code==-20){
                    // Code -20 toasts a timeout message and cancels through RequestManager; any
                    // other non-200 code only toasts a failure.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastWithDuration(PayActivity.this,"拉起订单超时，请稍后再试",Toast.LENGTH_SHORT);
                        }
                    });
                    RequestManager.getInstance().cancel();
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastWithDuration(PayActivity.this,"拉起订单失败",Toast.LENGTH_SHORT);
                        }
                    });
                }

            }
        });
    }

    // Alipay: the order reply is the pay page's address, shown like the UnionPay one.
    private void handleOrderUrl(String data) {
        showPayDialog(null, new Object[]{data, "35", "30", "true"});
    }

    // WeChat: the order reply is the H5 pay address; WebDialog sends it with the pay Referer.
    private void handleOrderInfo(String data) {
        showPayDialog(null, new Object[]{data, "35", "30", "true"});
    }

    //显示loading弹窗
    PopupWindow popupWindow;
    public void show_popwindow(View view){
        try{
            // Returns early while an overlay shows, so a second tap before the reply adds no
            // second overlay.
            if(popupWindow!=null&&popupWindow.isShowing()){
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            // Uses popwindow_blank2, not the popwindow_blank layout of the other screens.
            int layout=R.layout.popwindow_blank2;
            View layout_popwindow = inflater.inflate(layout,null,false);
            popupWindow = new PopupWindow(layout_popwindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //隐藏loading弹窗
    public void dismissPopupWindow(){
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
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


    public void runOnMainThread(final Runnable r){
        Handler handler=new Handler(PayActivity.this.getMainLooper());
        handler.post(r);
    }

    private void showPayDialog(String url, final Object[] params){
        // Both the dismissal and the dialog creation below are posted to the main looper, so the
        // overlay is cleared before the dialog appears.
        dismissPopupWindow();
        final String url2=(String) params[0];
        // The static config is applied before the dialog is built below.
        WebDialog.applyConfig(params);
        Handler handler=new Handler(PayActivity.this.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("SdkInvoker",url2+"111");
                // Built inside the posted runnable so the dialog is created on the main thread;
                // the reference is kept in payDialog.
                payDialog=new WebDialog(PayActivity.this,url2);
                Logger2.debug("SdkInvoker",url2+" end");
                payDialog.show();
            }
        });
    }
    boolean finishOnResume=false;
    @Override
    protected void onResume() {
        super.onResume();
        Logger2.debug("SdkInvoker","pay Resume");
        // Coming back from another screen or app also clears any overlay left over from startPay.
        dismissPopupWindow();

        if(paySucceeded){
        }
        // Finishing is deferred 300 ms rather than done at once.
        if(finishOnResume){
            finishDelayed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger2.debug("SdkInvoker","pay Pause");
    }

    @Override
    protected void onDestroy() {
        // Stops sensor callbacks so no orientation is requested after the activity is gone.
        if(orientationListener!=null){
            orientationListener.disable();
        }
        super.onDestroy();
    }
    String startTime=""+System.currentTimeMillis();
    private void finishDelayed(){
        Handler handler=new Handler(PayActivity.this.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.info("SdkInvoker","finish PayActivity");
                PayActivity.this.finish();
            }
        },300);
    }

    private int originalOrientation;
    private int currentOrientation=originalOrientation;
    private OrientationEventListener orientationListener;
}
