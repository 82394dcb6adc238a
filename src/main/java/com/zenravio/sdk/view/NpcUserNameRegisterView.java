/*
 * Renders a username-and-password registration form inside a LoginActivity and submits it to the
 * server. initViews inflates the layout, attaches this view as click listener to the clickable
 * areas, and adds text watchers that copy each field into username, password or repeatPassword
 * before refreshing the register button, the field icons and, for the password fields, the
 * masking. onClick routes taps by view id: navigation goes through the shared ViewStack, the eye
 * areas flip a flag and re-run updatePwdVisibility, and the register button calls submitRegister.
 * submitRegister checks the trimmed fields locally, then sends request 2013 from a background
 * Runnable and hands the reply to the LoginActivity.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravio.sdk.ui.LoginActivity;

import unnamed.R;
import unnamed.ViewStack;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.UrlConfig;
import unnamed.Logger2;
import unnamed.InputValidator;
import unnamed.ReplyCallback;
import unnamed.RequestManager;

public class NpcUserNameRegisterView extends FrameLayout implements View.OnClickListener {
    View backArea;
    View loginArea;
    View mobileRegArea;
    View pwdToggleArea;
    View repeatPwdToggleArea;
    EditText usernameInput;
    EditText pwdInput;
    EditText repeatPwdInput;
    Button registerButton;
    TextView loginText;
    ImageView pwdEyeIcon;
    ImageView repeatPwdEyeIcon;
    TextView mobileRegText;
    ImageView usernameIcon;
    ImageView pwdLockIcon;
    ImageView repeatPwdLockIcon;
    ImageView closeIcon;
    /**
     * These mirror the current text of the three inputs and start empty, so updateRegisterButton
     * can read their lengths before anything is typed.
     */
    String username = "";
    String password = "";
    String repeatPassword = "";
    /**
     * Both fields start masked; each tap on the matching toggle area inverts its flag.
     */
    boolean pwdVisible = true;
    boolean repeatPwdVisible = true;
    private ViewStack loginNavigator;
    private LoginActivity loginActivity;
    /**
     * Read once in initViews and checked again in onClick.
     */
    String regType = "";

    public NpcUserNameRegisterView(Context context) {
        super(context);
        initViews();
    }
    public NpcUserNameRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    public NpcUserNameRegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    public void initViews(){
        // The cast requires this view to be created with a LoginActivity as its Context; any other
        // Context throws ClassCastException here.
        loginActivity = (LoginActivity) getContext();
        loginNavigator = ViewStack.getInstance(loginActivity);
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_user_register, this);
        backArea = (View)findViewById(R.id.clickarea_uname_bakc);
        loginArea = (View)findViewById(R.id.clickarea_uname_login);
        mobileRegArea = (View)findViewById(R.id.clickarea_uname_mreg);
        pwdToggleArea = (View) findViewById(R.id.clickarea_uname_pwd1);
        repeatPwdToggleArea = (View) findViewById(R.id.clickarea_uname_pwd2);
        usernameInput = (EditText)findViewById(R.id.editText_uname_name);
        pwdInput = (EditText)findViewById(R.id.editText_uname_pwd1);
        repeatPwdInput = (EditText) findViewById(R.id.editText_uname_pwd2);
        registerButton = (Button)findViewById(R.id.button_uname_register);
        loginText = (TextView)findViewById(R.id.textView_uname_login);
        pwdEyeIcon = (ImageView)findViewById(R.id.imageView_uanme_pwd1);
        repeatPwdEyeIcon = (ImageView)findViewById(R.id.imageView_uanme_pwd2);
        usernameIcon = (ImageView) findViewById(R.id.imageView_uname_user);
        pwdLockIcon = (ImageView)findViewById(R.id.imageView_uname_lock1);
        repeatPwdLockIcon = (ImageView)findViewById(R.id.imageView_uname_lock2);
        closeIcon = (ImageView)findViewById(R.id.image_ureg_close);
        closeIcon.setOnClickListener(this);
        mobileRegText = (TextView)findViewById(R.id.textView_uname_mobileReg);
        // When the reg_type resource is "email", the mobile-register link is hidden and onClick
        // ignores taps on mobileRegArea.
        regType = UrlConfig.getResourceString(this.loginActivity , "reg_type" , "string");
        if("email".equals(regType)){
            mobileRegText.setVisibility(View.GONE);
        }
        backArea.setOnClickListener(this);
        loginArea.setOnClickListener(this);
        mobileRegArea.setOnClickListener(this);
        pwdToggleArea.setOnClickListener(this);
        repeatPwdToggleArea.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // This look is replaced by the updateRegisterButton call at the end of initViews.
        registerButton.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
        registerButton.setTextColor(Color.parseColor("#007AFF"));
        String loginHint = UrlConfig.getResourceString(this.loginActivity , "sdk_uname_login" , "string");
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(loginHint);
        loginText.setText(stringBuilder);
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The field is assigned before updateRegisterButton runs, because that method
                // reads the stored strings, not the EditText.
                NpcUserNameRegisterView.this.username = NpcUserNameRegisterView.this.usernameInput.getText().toString();
                NpcUserNameRegisterView.this.updateRegisterButton();
                if(NpcUserNameRegisterView.this.username.length() > 0){
                    NpcUserNameRegisterView.this.usernameIcon.setImageResource(R.mipmap.username_1_icon);
                }else{
                    NpcUserNameRegisterView.this.usernameIcon.setImageResource(R.mipmap.username_2_icon);
                }
            }
        });
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                NpcUserNameRegisterView.this.password = NpcUserNameRegisterView.this.pwdInput.getText().toString();
                updateRegisterButton();
                // Re-applies the input type with the current pwdVisible flag, so typing never
                // changes the masking; only the eye icon switches between its empty and non-empty
                // variants.
                updatePwdVisibility(NpcUserNameRegisterView.this.password , NpcUserNameRegisterView.this.pwdVisible ,
                        NpcUserNameRegisterView.this.pwdEyeIcon , NpcUserNameRegisterView.this.pwdInput);
                if(NpcUserNameRegisterView.this.password.length() > 0){
                    NpcUserNameRegisterView.this.pwdLockIcon.setImageResource(R.mipmap.lock_circle_open_round);
                }else{
                    NpcUserNameRegisterView.this.pwdLockIcon.setImageResource(R.mipmap.password_2_icon);
                }
            }
        });
        repeatPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Same order as the first password watcher: store the text, refresh the button,
                // then re-apply masking and icons with repeatPwdVisible.
                NpcUserNameRegisterView.this.repeatPassword = NpcUserNameRegisterView.this.repeatPwdInput.getText().toString();
                updateRegisterButton();
                updatePwdVisibility(NpcUserNameRegisterView.this.repeatPassword , NpcUserNameRegisterView.this.repeatPwdVisible ,
                        NpcUserNameRegisterView.this.repeatPwdEyeIcon , NpcUserNameRegisterView.this.repeatPwdInput);
                if(NpcUserNameRegisterView.this.repeatPassword.length() > 0){
                    NpcUserNameRegisterView.this.repeatPwdLockIcon.setImageResource(R.mipmap.lock_circle_open_round);
                }else{
                    NpcUserNameRegisterView.this.repeatPwdLockIcon.setImageResource(R.mipmap.password_2_icon);
                }
            }
        });
        // Runs with all three strings empty, so the button starts in its disabled look.
        updateRegisterButton();
    }
    /**
     * Changes only the look; the button keeps its click listener, so submitRegister repeats the
     * empty check itself. Example: username "a", password "", repeat "x" takes the first branch
     * because the password length is 0.
     */
    public void updateRegisterButton(){
        if(this.password.length() <= 0 || this.repeatPassword.length() <= 0 || this.username.length() <= 0){
            registerButton.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2_disable);
            registerButton.setTextColor(Color.parseColor("#FDFDFD"));
        }else{
            registerButton.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2);
            registerButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }
    /**
     * Sets the input type from visibility, then picks one of four eye icons from two inputs,
     * whether pwd is empty and whether the field is masked. Example: pwd "abc" with visibility
     * true gives TYPE_TEXT_VARIATION_PASSWORD and password_invisable_1_icon; pwd "" with false
     * gives the visible-password type and password_visable_2_icon.
     */
    public void updatePwdVisibility(String pwd , boolean visibility , ImageView imageView , EditText editText){
        // true masks the password, false shows it in clear text
        if(visibility){
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }else{
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        if(pwd.length() > 0){
            if(visibility == true){
                imageView.setImageResource(R.mipmap.password_invisable_1_icon);
            }else{
                imageView.setImageResource(R.mipmap.password_visable_icon);
            }
        }else{
            if(visibility == true){
                imageView.setImageResource(R.mipmap.passwoed_invisable_icon);
            }else{
                imageView.setImageResource(R.mipmap.password_visable_2_icon);
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Matches on view ids, so each listened view needs a distinct id in the layout; the first
        // matching branch wins.
        if ( v.getId() == this.backArea.getId() ){
            this.loginNavigator.goBack();
        } else if( v.getId() == this.loginArea.getId() ){
            this.loginNavigator.showView(this.loginActivity.getLoginView());
        } else if ( v.getId() == this.mobileRegArea.getId() ){
            // Hiding mobileRegText does not stop mobileRegArea from receiving taps, so this return
            // is what blocks the navigation.
            if("email".equals(regType)){
                return;
            }
            this.loginNavigator.showView(this.loginActivity.getMobileRegisterView());
        } else if ( this.registerButton.getId() == v.getId() ){
            submitRegister(v);
        } else if( this.pwdToggleArea.getId() == v.getId() ){
            // The flag is inverted before re-applying, so one tap switches between masked and
            // plain text, and the stored password picks the matching icon.
            this.pwdVisible = !this.pwdVisible;
            updatePwdVisibility(this.password , this.pwdVisible , this.pwdEyeIcon , this.pwdInput);
        } else if ( this.repeatPwdToggleArea.getId() == v.getId() ){
            this.repeatPwdVisible = !this.repeatPwdVisible;
            updatePwdVisibility(this.repeatPassword, this.repeatPwdVisible , this.repeatPwdEyeIcon , this.repeatPwdInput);
        } else if ( this.closeIcon.getId() == v.getId() ){
            // Calls reset on the shared navigator before finishing the activity, instead of going
            // back one view.
            this.loginNavigator.reset();
            this.loginActivity.finish();
        }
    }
    /**
     * Checks run in a fixed order and the first failure shows one toast and returns: empty fields
     * return silently, then the username status codes 1, 2 and 3 each map to their own message,
     * then the password length, then InputValidator.isValidAccount on the password, then the match
     * of the two passwords. Example: username "player1" with both passwords "abc12" passes the
     * username check if it returns another code, then stops at the length rule because 5 < 6.
     */
    private void submitRegister(View parent) {
        // Trimming means a field holding only spaces passes updateRegisterButton but returns here,
        // and the values sent carry no outer spaces.
        final String username = this.username.trim();
        final String pwd1 = this.password.trim();
        final String pwd2 = this.repeatPassword.trim();
        if (username.length() == 0 || pwd1.length() == 0 || pwd2.length() == 0) {
            return;
        } else {
            int checkResult = InputValidator.checkUsernameStatus( username );
            if (checkResult == 1) {
                // A duration of 0 is the value of Toast.LENGTH_SHORT.
                Toast.makeText(this.loginActivity, UrlConfig.getResourceString(this.loginActivity , "sdk_tip_login_acc" , "string"), 0).show();
                return;
            } else if ( checkResult == 2 ) {
                Toast.makeText(this.loginActivity, UrlConfig.getResourceString(this.loginActivity , "sdk_tip_uname_pureNum" , "string"), 0).show();
                return;
            } else if ( checkResult == 3 ) {
                Toast.makeText(this.loginActivity, UrlConfig.getResourceString(this.loginActivity , "sdk_tip_uname_accContain" , "string"), 0).show();
                return;
            } else if (pwd1.length() < 6) {
                Toast.makeText( loginActivity , UrlConfig.getResourceString(this.loginActivity , "sdk_tip_login_pwd" , "string") , Toast.LENGTH_SHORT).show();
                return;
            } else if (!InputValidator.isValidAccount(pwd1)) {
                Toast.makeText(loginActivity, UrlConfig.getResourceString(this.loginActivity , "sdk_tip_login_pwd_contain" , "string") , Toast.LENGTH_SHORT).show();
                return;
            } else if ( ! pwd1.equals(pwd2) ) {
                Toast.makeText(loginActivity, UrlConfig.getResourceString(this.loginActivity , "sdk_tip_uname_repeatPwdError" , "string") , Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The popup is shown before the request and dismissed first in onReply, whether
                // the reply succeeds or fails.
                this.loginActivity.show_popwindow(parent);
                // Stores the trimmed username and first password under those keys together with
                // the stored SDK args; the background task reads them back from SdkInvoker.params
                // by key rather than using these locals.
                SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args") , "username", username, "password", pwd1);
                this.loginActivity.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        final int request = 2013;
                        String appid = SdkInvoker.params.get("appid");
                        String agent = SdkInvoker.params.get("agent");
                        String channel = SdkInvoker.params.get("channel");
                        String username = SdkInvoker.params.get("username");
                        String password = SdkInvoker.params.get("password");
                        // appid, agent, channel, username, password is the argument order sent
                        // with request 2013.
                        Object[] params = new String[] { appid, agent, channel, username, password};
                        RequestManager.getInstance().sendRequest(request, params, new ReplyCallback() {
                            @Override
                            public void onReply(int forward, int status, Object reply) {
                                NpcUserNameRegisterView.this.loginActivity.dismissPopWindow();
                                if (status == 200) {
                                    // The credentials here are the ones read back from
                                    // SdkInvoker.params inside the Runnable.
                                    Object[] returnParams = new Object[]{false, username, password, "normal"};
                                    NpcUserNameRegisterView.this.loginActivity.handleTokenResponse(returnParams, (String) reply);
                                } else {
                                    // Status -20 cancels pending requests, and the reply is still
                                    // reported below like any other failure.
                                    if (status == -20) {
                                        RequestManager.getInstance().cancel();
                                    }
                                    String replyStr = ((String) reply);
                                    Logger2.info("SdkInvoker", replyStr);
                                    // The null check keeps contains from throwing; a reply
                                    // containing "username existed" gets a fixed toast, and every
                                    // other failure, including a null reply, goes to
                                    // handleLoginResult with 2013.
                                    int registErrorCode = (replyStr != null && replyStr.contains("username existed"))?3:0;
                                    if (registErrorCode == 3) {
                                        NpcUserNameRegisterView.this.loginActivity.showToast("账号已经存在");
                                    } else {
                                        NpcUserNameRegisterView.this.loginActivity.handleLoginResult(2013, status, (String) reply);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }
}
