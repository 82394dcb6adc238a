/*
 * Shows a phone-number and verification-code login form inside a LoginActivity. Text watchers keep
 * phoneNumber and password, the code field's text, in step with the inputs and switch enterEnabled
 * through updateEnterButton. The request-code button checks the number, sends request 4000 and,
 * after a 200 reply that parses, starts a 60-second countdown driven by a Handler. The enter
 * button sends request 4001; when the reply's JSON code is 200 it chains into loginByPhone, which
 * sends request 2012 and hands the returned username and password to the LoginActivity.
 */
package com.zenravio.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenravio.sdk.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.R;
import unnamed.ViewStack;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.UrlConfig;
import unnamed.Logger2;
import unnamed.InputValidator;
import unnamed.ToastUtils;
import unnamed.ReplyCallback;
import unnamed.RequestManager;

public class NpcVerficationLoginView extends FrameLayout implements View.OnClickListener {
    EditText accountInput;
    EditText pwdInput;
    ImageView userIcon;
    ImageView pwdLockIcon;
    Button requestCodeButton;
    private Button enterButton;
    private LoginActivity loginActivity;
    /**
     * phoneNumber holds the account field's text and password holds the code field's text; both
     * start empty.
     */
    private String phoneNumber = "";
    private String password = "";
    /**
     * Set only by updateEnterButton; the button keeps its click listener, so onEnterClick checks
     * this flag and does nothing while it is false.
     */
    private boolean enterEnabled = false;
    ImageView backIcon;
    private ViewStack navigator;

    public NpcVerficationLoginView(@NonNull Context context) {
        super(context);
        this.initViews();
    }
    public NpcVerficationLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }
    public NpcVerficationLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }
    public void initViews(){
        // The cast requires a LoginActivity as the Context; any other Context throws
        // ClassCastException.
        loginActivity = (LoginActivity) getContext();
        navigator = ViewStack.getInstance(this.loginActivity);
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_verfication_login, this);
        enterButton = (Button)findViewById(R.id.button_verlogin_enter);
        accountInput = (EditText)findViewById(R.id.editText_verlogin_name);
        pwdInput = (EditText)findViewById(R.id.editText_verlogin_pwd);
        userIcon = (ImageView)findViewById(R.id.image_verlogin_user);
        pwdLockIcon = (ImageView)findViewById(R.id.image_verlogin_lock);
        requestCodeButton = (Button)findViewById(R.id.button_verlogin_reqcode);
        this.backIcon = (ImageView) findViewById(R.id.imageView_verify_back);
        requestCodeButton.setOnClickListener(this);
        enterButton.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        bindInputWatchers();
        // Runs with both strings empty, so the enter button starts disabled.
        updateEnterButton();
    }
    public void bindInputWatchers(){
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The string is stored before updateEnterButton runs, because that method reads
                // the stored fields.
                NpcVerficationLoginView.this.phoneNumber = NpcVerficationLoginView.this.accountInput.getText().toString();
                if(NpcVerficationLoginView.this.phoneNumber.length() > 0){
                    NpcVerficationLoginView.this.userIcon.setImageResource(R.mipmap.phonenumber_2_icon);
                }else{
                    NpcVerficationLoginView.this.userIcon.setImageResource(R.mipmap.phone_number_icon);
                }
                updateEnterButton();
            }
        });
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                NpcVerficationLoginView.this.password = NpcVerficationLoginView.this.pwdInput.getText().toString();
                if(NpcVerficationLoginView.this.password.length() > 0){
                    NpcVerficationLoginView.this.pwdLockIcon.setImageResource(R.mipmap.verification_1_icon);
                }else{
                    NpcVerficationLoginView.this.pwdLockIcon.setImageResource(R.mipmap.verification_2_icon);
                }
                updateEnterButton();
            }
        });
    }
    /**
     * Example: phone "138" with an empty code takes the else branch and clears enterEnabled;
     * typing any code character then sets it again.
     */
    public void updateEnterButton(){
        if(this.password.length() > 0 && this.phoneNumber.length() > 0){
            enterButton.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter);
            enterButton.setTextColor(Color.parseColor("#FFFFFF"));
            this.enterEnabled = true;
        }else{
            enterButton.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
            enterButton.setTextColor(Color.parseColor("#FDFDFD"));
            this.enterEnabled = false;
        }
    }
    /**
     * Remaining seconds of the resend lock; 0 means a new code may be requested. countdownRunnable
     * counts it down and onRequestCodeClick reads it.
     */
    int countdownSeconds = 0;
    /**
     * The no-argument Handler is bound to the Looper of the thread that constructs this view, so
     * countdownRunnable runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Each run subtracts one and reschedules itself one second later while the count stays
     * positive. Starting from 60, the label shows 59S, 58S, down to 1S, and the run that reaches 0
     * sets the fixed button text and stops posting.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            NpcVerficationLoginView.this.countdownSeconds -= 1;
            if (NpcVerficationLoginView.this.countdownSeconds > 0) {
                // The format string has no specifiers, so the result is just the count followed by
                // "S", for example "42S", and the extra argument is ignored.
                NpcVerficationLoginView.this.requestCodeButton.setText(String.format(NpcVerficationLoginView.this.countdownSeconds + "S", "" + NpcVerficationLoginView.this.countdownSeconds));
                NpcVerficationLoginView.this.handler.postDelayed(this, 1000);
            } else  {
                // Pins the count at 0 so the next tap in onRequestCodeClick is accepted.
                NpcVerficationLoginView.this.countdownSeconds = 0;
                NpcVerficationLoginView.this.requestCodeButton.setText("发送验证码");
            }
        }
    };
    private void onRequestCodeClick(View parent){
        Log.i("SdkInvoker", "click area clickArea_code");
        // Taps while the countdown runs are ignored without any message.
        if (countdownSeconds <= 0) {
            String mobile = this.phoneNumber;
            String phoneTip = UrlConfig.getResourceString(this.loginActivity , "sdk_tip_mReg_phone" , "string");
            if (!InputValidator.isPhoneNumber(mobile)) {
                ToastUtils.showToastWithDuration(getContext(), phoneTip, Toast.LENGTH_SHORT);
            } else {
                this.sendVerifyCode(parent , mobile);
            }
        }
    }
    /**
     * Shows the popup, loads the stored SDK args and sends request 4000 with VERIFY_CODE_SITE as
     * the last argument; onReply dismisses the popup before anything else.
     */
    private void sendVerifyCode( View parent , String mobile ) {
        this.loginActivity.show_popwindow(parent);
        SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
        final String appid = SdkInvoker.params.get("appid");
        final String agent = SdkInvoker.params.get("agent");
        final String channel = SdkInvoker.params.get("channel");
        final String model = SdkInvoker.params.get("model");
        final int VERIFY_CODE_SITE = 2012;
        Object [] args = new Object[] { appid , agent , channel , model , mobile , VERIFY_CODE_SITE};
        RequestManager.getInstance().sendRequest(4000, args, new ReplyCallback() {
            @Override
            public void onReply(int forward, int status, Object reply) {
                NpcVerficationLoginView.this.loginActivity.dismissPopWindow();
                if (status == 200) {
                    try {
                        JSONObject responseJson = new JSONObject((String) reply);
                        // If "code" or "msg" is missing, the JSONException skips both the
                        // countdown and the toast.
                        responseJson.getInt("code");
                        final String msg = responseJson.getString("msg");
                        // The countdown starts only after a 200 reply that parses, so a failed
                        // send leaves the button ready for another try.
                        NpcVerficationLoginView.this.countdownSeconds = 60;
                        handler.post(countdownRunnable);
                        NpcVerficationLoginView.this.loginActivity.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastWithDuration( NpcVerficationLoginView.this.loginActivity , msg+"" , Toast.LENGTH_SHORT );
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Status -20 cancels pending requests before the failure is handed to
                    // handleLoginResult with the reply's forward value.
                    if (status == -20) {
                        RequestManager.getInstance().cancel();
                    }
                    NpcVerficationLoginView.this.loginActivity.handleLoginResult(forward, status, (String) reply);
                }
            }
        });
    }
    /**
     * Works only while enterEnabled is true, and checks the number with
     * InputValidator.isPhoneNumber before any request; the code text is sent as typed, without
     * trimming.
     */
    private void onEnterClick(View parent){
        if(this.enterEnabled){
            String mobile = this.phoneNumber;
            String code = this.password;
            String phoneTip = UrlConfig.getResourceString(this.loginActivity , "sdk_tip_mReg_phone" , "string");
            if (!InputValidator.isPhoneNumber(mobile)) {
                ToastUtils.showToastWithDuration(getContext(), phoneTip, Toast.LENGTH_SHORT);
            } else {
                loginActivity.show_popwindow(parent);
                SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
                final int VERIFY_LOGIN_SITE = 4001;
                final String appid = SdkInvoker.params.get("appid");
                final String agent = SdkInvoker.params.get("agent");
                final String channel = SdkInvoker.params.get("channel");
                final String model = SdkInvoker.params.get("model");
                // The request carries appid, agent, channel, model, the phone number, the code, an
                // empty string and "codeLogin", in that order.
                Object [] args = new Object[] { appid , agent , channel , model , mobile, code , "" , "codeLogin"};
                RequestManager.getInstance().sendRequest(VERIFY_LOGIN_SITE, args, new ReplyCallback() {
                    @Override
                    public void onReply(int forward, int status, Object reply) {
                        NpcVerficationLoginView.this.loginActivity.dismissPopWindow();
                        String tip = null;
                        if (status == 200) {
                            try {
                                JSONObject responseJson = new JSONObject((String) reply);
                                int resposeCode = responseJson.getInt("code");
                                // A status of 200 still needs JSON code 200; any other code shows
                                // the reply's msg as the tip.
                                if( resposeCode != 200){
                                    String replyStr = null;
                                    replyStr += "";
                                    Logger2.info("SdkInvoker", replyStr);
                                    tip = responseJson.getString("msg");
                                }else{
                                    // The attach value becomes the last argument to loginByPhone,
                                    // after the stored phoneNumber and password.
                                    String account = responseJson.getString("attach");
                                    loginByPhone(parent , NpcVerficationLoginView.this.phoneNumber , NpcVerficationLoginView.this.password , account);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status == -20) {
                            RequestManager.getInstance((Activity) null).cancel();
                            tip = "请求超时， 请稍后再试";
                        } else {
                            // Other statuses try to read msg from the reply; a reply that is not
                            // JSON or has no msg leaves tip null, so no toast appears.
                            try {
                                JSONObject responseJson = new JSONObject((String) reply);
                                String replyStr = null;
                                replyStr += "";
                                Logger2.info("SdkInvoker", replyStr);
                                tip = responseJson.getString("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Only a non-null tip is shown, and it is posted to the main thread
                        // through runOnMainThread.
                        if (tip != null) {
                            final String finalTip = tip;
                            NpcVerficationLoginView.this.loginActivity.runOnMainThread(new Runnable() {
                                public void run() {
                                    ToastUtils.showToastWithDuration(NpcVerficationLoginView.this.loginActivity, "" + finalTip , Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });
            }
        }
    }
    /**
     * Sends request 2012 with appid, agent, channel and the three given strings in their parameter
     * order. On 200 it reads extra.username and extra.password from the reply and passes them,
     * with "isVerifyLogin" and accoun, to handleTokenResponse.
     */
    private void loginByPhone(View parent , final String accoun , String phone, final String passwor) {
        loginActivity.show_popwindow(parent);
        SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
        final int verify_LOGIN_STEP_TWO = 2012;
        final String appid = SdkInvoker.params.get("appid");
        final String agent = SdkInvoker.params.get("agent");
        final String channel = SdkInvoker.params.get("channel");
        Object[] args = new Object[]{appid, agent, channel, accoun, phone, passwor};
        RequestManager.getInstance().sendRequest(verify_LOGIN_STEP_TWO, args, new ReplyCallback() {
            @Override
            public void onReply(int forward, int status, Object reply) {
                NpcVerficationLoginView.this.loginActivity.dismissPopWindow();
                String tip = null;
                if (status == 200) {
                    try {
                        JSONObject responseJson = new JSONObject((String) reply);
                        JSONObject extraJson = responseJson.getJSONObject("extra");
                        String username = extraJson.getString("username");
                        String password = extraJson.getString("password");
                        Object[] returnParams = new Object[]{false, username, password, "isVerifyLogin", accoun};
                        NpcVerficationLoginView.this.loginActivity.handleTokenResponse(returnParams, (String) reply);
                    } catch (Exception e) {
                        // A missing extra object or key turns the exception message into the toast
                        // text.
                        tip = e.getMessage();
                        e.printStackTrace();
                    }
                } else if (status == -20 ) {
                    // Sets a fixed tip here, without cancelling pending requests.
                    tip =  "请求超时，请稍后再试";
                } else {
                    // Other statuses go to handleLoginResult and leave tip null, so no toast
                    // follows.
                    NpcVerficationLoginView.this.loginActivity.handleLoginResult(forward, status, (String) reply);
                }
                if (tip != null) {
                    final String finalTip = tip;
                    ToastUtils.showToastWithDuration(NpcVerficationLoginView.this.loginActivity , "" + finalTip , Toast.LENGTH_SHORT);
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Routes by view id to the code request, the login, or one step back in the shared
        // navigator.
        if ( v.getId() == this.requestCodeButton.getId()) {
            this.onRequestCodeClick(v);
        } else if (v.getId() == this.enterButton.getId()){
            this.onEnterClick(v);
        } else if (v.getId() == this.backIcon.getId()){
            this.navigator.goBack();
        }
    }
}
