/*
 * Provides a password-reset form inside the login activity that works by phone or by email,
 * depending on the reg_type string resource. Three text watchers copy the phone, code and password
 * fields into string fields and restyle the submit button once all three hold text. The code link
 * validates the address, requests a code on a background thread and, on success, starts a
 * countdown that blocks further requests. Submit validates the input again, calls the matching
 * reset endpoint in the background and, on a 200 result, returns to the login view. The hosting
 * context must be a LoginActivity, because initView casts it.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravio.sdk.ui.LoginActivity;

import java.util.Map;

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

/**
 * Every click listener and text watcher points back to this one instance, so its string fields are
 * the single source of input that the requests read.
 */
public class NpcResetPwdView extends FrameLayout implements View.OnClickListener {
    private LoginActivity activity;
    private ViewStack sdkHelper;
    /**
     * Mirrors of the three EditText contents, kept current by watchInput. They start empty rather
     * than null, so the length checks in updateSubmitState never meet null.
     */
    String phone = "", code = "", password = "";
    /**
     * Seconds left before another code may be requested; zero means a request is allowed. Each
     * successful send sets it to 60, and countdownRunnable counts it down.
     */
    int countdown = 0;
    /**
     * Read once in initView. The value "email" switches the length limit, the validation and the
     * reset endpoint to email; any other value sends submit down the phone path.
     */
    String regType = "";

    View backClickArea;
    EditText phoneEdit, codeEdit, passwordEdit;
    View codeClickArea;
    TextView getCodeView;
    Button submitButton;
    ImageView phoneIcon, codeIcon, lockIcon;
    /**
     * Idle label for the code link, plus a format string with one %s slot for the remaining
     * seconds.
     */
    String resetCodeText, codeCountdownFormat;

    public NpcResetPwdView(Context context) {
        super(context);
        initView();
    }

    public NpcResetPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NpcResetPwdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the layout into this FrameLayout and binds its children. The cast on the first line
     * throws ClassCastException unless the context is a LoginActivity.
     */
    public void initView() {
        this.activity = (LoginActivity) getContext();
        this.sdkHelper = ViewStack.getInstance(activity);
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_inlude_reset_password,
                this);

        backClickArea =  findViewById(R.id.clickarea_rest_back);
        codeClickArea =  findViewById(R.id.clickarea_rest_code);
        phoneIcon = (ImageView)findViewById(R.id.image_reset_phone);
        codeIcon=(ImageView)findViewById(R.id.image_reset_code);
        lockIcon =(ImageView) findViewById(R.id.image_reset_lock);

        phoneEdit = (EditText) findViewById(R.id.editText_reset_phone);
        regType = UrlConfig.getResourceString(activity, "reg_type", "string");
        // An email address may be up to 60 characters long; the phone path keeps whatever limit
        // the layout sets.
        if("email".equals(regType)){
			phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
		}
        codeEdit = (EditText) findViewById(R.id.editText_reset_code);
        passwordEdit = (EditText) findViewById(R.id.editText_reset_pwd);
        getCodeView = (TextView) findViewById(R.id.textView_reset_getCode);
        submitButton = (Button) findViewById(R.id.button_reset_submit);


        // Submit starts in the disabled style, and updateSubmitState switches it as soon as all
        // three fields have text.
        submitButton.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
        submitButton.setTextColor(Color.parseColor("#FDFDFD"));

        resetCodeText = UrlConfig.getResourceString(activity,
                "sdk_reset_getcode", "string");
        codeCountdownFormat = UrlConfig.getResourceString(activity,
                "sdk_reset_codedown", "string");
        // Watchers are attached only after every view is bound, because afterTextChanged reads
        // phoneEdit, codeEdit, passwordEdit and the icons directly.
        watchInput(phoneEdit);
        watchInput(codeEdit);
        watchInput(passwordEdit);
        codeClickArea.setOnClickListener(this);
        backClickArea.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id so that all three listeners can share this method. The
        // back area returns the view stack to the login screen.
        if (backClickArea.getId() == view.getId()) {
        	sdkHelper.showView(activity.getLoginView());
		}else if(codeClickArea.getId()==view.getId()) {
			sendVerifyCode(view);
		}else if (submitButton.getId()==view.getId()) {
			// The submit path is chosen from regType at click time; only the phone path also
			// consults submitEnabled.
			if ("email".equalsIgnoreCase(regType)) {
                resetByEmail(view);
            } else {
                resetByPhone(view);
            }
            
		}
    }

    /**
     * Sends the SMS code for the phone path. The popup is shown on the calling thread and the
     * request runs in the background. handleCodeError interprets the returned code and msg pair
     * and reports whether the send succeeded, and only then does the countdown start. A null map
     * means there was no response, which is reported through showCaError.
     */
    private void sendPhoneCode(View clickArea, final String phone) {
        activity.show_popwindow(clickArea);
        // Request parameters are reloaded from the SDK's stored args before each call.
        SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
        activity.runInBackground(new Runnable() {
            public void run() {
            	String url = UrlConfig.getResourceString(activity, "URL_getPhoneCode_resetpwd", "string");
				Map<String, String> map = SdkInvoker.sendSmsCode(getContext(), url, phone);
                boolean isOK = false;
                if(map != null){
           		 String code = map.get("code");
           		 String msg = map.get("msg");
                    isOK = activity.handleCodeError(code,msg);
                    if(isOK){
                        countdown = 60;
                        handler.post(countdownRunnable);
                    }
                }else{
                    activity.showCaError();
                }
                // The popup is dismissed whatever the outcome, after success or failure has been
                // reported.
                activity.dismissPopWindow();
                if (isOK) {
                    Logger2.debug("SdkInvoker", "获取验证码成功");
                }
            }
        });
    }

    /**
     * Entry point for the code link. It does nothing while a countdown runs. Otherwise it checks
     * the typed address as an email when regType is "email" and as a phone number in every other
     * case, and shows the matching resource prompt if the check fails. A valid address then gets
     * an SMS code when regType is exactly "mobile" and an email code otherwise.
     */
    private void sendVerifyCode(final View clickArea) {
        Log.i("SdkInvoker", "clickArea_code");
        // a code was sent recently; wait for the countdown to end
        if (countdown > 0) {
            return;
        }
        boolean isOk = false;
        String toastPrompt = "";
        if ("email".equals(regType)) {
            isOk = InputValidator.isEmail(this.phone);
            toastPrompt = UrlConfig.getResourceString(activity,
                    "sdk_tip_mReg_email", "string");
        } else {
            isOk = InputValidator.isPhoneNumber(this.phone);
            toastPrompt = UrlConfig.getResourceString(activity,
                    "sdk_tip_mReg_phone", "string");
        }

        if (!isOk) {
            ToastUtils.showToastWithDuration(getContext(), toastPrompt,
                    Toast.LENGTH_SHORT);
        } else {
            if ("mobile".equals(regType)) {
                sendPhoneCode(clickArea, this.phone);
            } else {
                activity.show_popwindow(clickArea);
                SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
                activity.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // The email endpoint returns raw JSON. Its ret field is turned into a
                        // string, so an integer 200 and a string "200" both match. A ret of 200
                        // starts the countdown and confirms the send; 0, 1 and 2 map to fixed
                        // error toasts; any other value leaves msg null and shows nothing.
                        String result = SdkInvoker.sendEmailCode(getContext(),phone);
                        if (result != null) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                String msg = null;
                                if (obj == null) {
                                    msg = "網絡不穩定，請稍後再試";
                                } else {
                                    String ret = obj.get("ret") + "";
                                    if ("200".equalsIgnoreCase(ret)) {
                                        countdown = 60;
                                        handler.post(countdownRunnable);
                                        activity.showMessage("驗證碼已經發送，請注意查收");

                                    } else if ("0".equalsIgnoreCase(ret)) {
                                        msg = "驗證失敗";
                                    } else if ("2".equalsIgnoreCase(ret)) {
                                        msg = "此郵箱未綁定賬號";

                                    } else if ("1".equalsIgnoreCase(ret)) {
                                        msg = "獲取失敗";
                                    }
                                }
                                if (msg != null) {
                                    final String message = msg;
                                    // A toast has to be shown on the main thread, so the message
                                    // is copied into a final local and posted through the
                                    // activity.
                                    activity.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(activity, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged; the popup is still dismissed
                                // below.
                                e.printStackTrace();
                            }

                        } else {
                            activity.showCaError();
                        }

                        activity.dismissPopWindow();

                    }
                });
            }
        }
    }

    /**
     * The handler is created while the view is being constructed, so it is bound to the looper of
     * the constructing thread. The background runnables post countdownRunnable here so that the
     * label changes on that thread.
     */
    Handler handler = new Handler();

    // Ticks the resend countdown once per second and restores the label at zero
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is decremented before it is shown. After a send sets 60, the immediate
            // first tick shows 59 and later ticks step down to 1. About 59 seconds after the send
            // the count reaches 0 and the idle label comes back.
            countdown--;
            if (countdown > 0) {
                getCodeView.setText(String.format(codeCountdownFormat, countdown + ""));
                handler.postDelayed(this, 1000);
            } else {
                // The count is pinned to zero so that the countdown guard in sendVerifyCode lets
                // requests through again.
                countdown = 0;
                getCodeView.setText(resetCodeText);
            }
        }
    };

    /**
     * Checks run in a fixed order: the address is not empty, the address is a valid email, the
     * code is not empty, the password has at least 6 characters, and the password passes
     * isValidAccount. The first check that fails shows its message and returns before any request
     * is made.
     */
    private void resetByEmail(final View view) {
        Logger2.info("SdkInvoker", "do_resetPwd");
        if (phone == null || phone.length() == 0) {
            activity.showMessage("郵箱地址不能為空");
            return;
        }
        if (!InputValidator.isEmail(phone)) {
            activity.showMessage("郵箱地址不合法");
            return;
        }

        if (code == null || code.length() == 0) {
            activity.showMessage("驗證碼不能為空");
            return;
        }
        if (password == null || password.length() < 6) {
            activity.showMessage("密碼長度不能小於6位");
            return;
        }


        if (!InputValidator.isValidAccount(password)) {
            activity.showMessage("密碼只能包含字母，數位，底線和中橫線");
            return;
        }
        activity.show_popwindow(view);
        SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
        activity.runInBackground(new Runnable() {
            public void run() {
                // This blocking call runs on the background thread. The popup is dismissed before
                // the result is inspected, so it closes on a null result, an error result and
                // success alike.
                String result = SdkInvoker.resetPasswordByMail(getContext(), phone, code, password);
                activity.dismissPopWindow();
                if (null == result) {
                    activity.showMessage("網絡不穩定，請稍後再試");
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String ret = obj.get("ret")+ "";
                        // Each known ret value gets its own message, and an unlisted value shows
                        // nothing. On 200 the switch of view is posted to the main thread, because
                        // this code runs in the background.
                        if ("0".equalsIgnoreCase(ret)) {
                            activity.showMessage("數據驗證失敗");
                        } else if ("2".equalsIgnoreCase(ret)) {
                            activity.showMessage("此郵箱未綁定賬號");
                        }else if ("5".equalsIgnoreCase(ret)) {
                            activity.showMessage("驗證碼錯誤");
                        } else if ("200".equalsIgnoreCase(ret)) {
                            activity.showMessage("密碼重置成功");
                            activity.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                	sdkHelper.showView(activity.getLoginView());
                                }
                            });
                            
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
	}

    /**
     * Phone reset returns silently unless submitEnabled is set, which also covers an empty code.
     * It then checks the phone format and applies the same password rules as the email path.
     */
    private void resetByPhone(final View view) {
        Logger2.info("SdkInvoker", "do_resetPwd");
        if (!submitEnabled) {
            return;
        }
        if (!InputValidator.isPhoneNumber(phone)) {
            activity.showMessage("请输入正确的手机号码");
            return;
        }

        if (password == null || password.length() < 6) {
            activity.showMessage("密码长度不能小于6位");
            return;
        }


        if (!InputValidator.isValidAccount(password)) {
            activity.showMessage("密码只能包含字母，数字，下划线和中横线");
            return;
        }

        activity.show_popwindow(view);
        SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
        activity.runInBackground(new Runnable() {
            public void run() {
            	// The endpoint URL comes from a string resource, so the host app's resources
            	// decide where the request goes.
            	String url = UrlConfig.getResourceString(activity, "URL_phoneResetPwd", "string");
				String result = SdkInvoker.resetPasswordByMobile(getContext(),url, phone, code, password);
                activity.dismissPopWindow();
                if (null == result) {
                    activity.showCaError();
                } else {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String ret = obj.get("ret")+"";
                        if ("0".equalsIgnoreCase(ret)) {
                            activity.showMessage("数据验证失败");
                        } else if ("2".equalsIgnoreCase(ret)) {
                            activity.showMessage("该手机没有绑定账号");
                        } else if ("5".equalsIgnoreCase(ret)) {
                            activity.showMessage("验证码错误");
                        } else if ("200".equalsIgnoreCase(ret)) {
                            // On success the new credentials are saved as alternating keys and
                            // values (username, phone, password, new password) before the screen
                            // changes.
                            SdkManager.getInstance().saveLoginRecord(new String[]{"username", phone, "password",password});
                            activity.showMessage("密码重置成功");
                            activity.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                	// The login view is shown first and then prefilled with the
                                	// phone number and the new password, so the user can log in
                                	// straight away.
                                	sdkHelper.showView(activity.getLoginView());
                                    activity.getLoginView().fillAccount(phone,password);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the email path, a body that cannot be parsed is also reported
                        // through showCaError.
                        activity.showCaError();
                    }
                }

            }
        });
    }

    // true once phone, code and password all have input
    boolean submitEnabled = false;

    /**
     * Runs after every text change. The button is only restyled and never disabled; submitEnabled
     * carries the state that resetByPhone reads.
     */
    public void updateSubmitState() {
        if (this.phone.length()>0 && this.code.length()>0 && this.password.length()>0) {
            submitButton.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter);
            submitButton.setTextColor(Color.parseColor("#FFFFFF"));
            submitEnabled = true;
        } else {
            submitButton.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
            submitButton.setTextColor(Color.parseColor("#FDFDFD"));
            submitEnabled = false;
        }

    }

    /**
     * One anonymous watcher class serves all three fields, so afterTextChanged finds its field by
     * id. It updates the matching string and icon and then recomputes the submit state.
     */
    public void watchInput(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getId() == phoneEdit.getId()) {
                    phone = phoneEdit.getText().toString();
                    if(phone.length() > 0){
                        // A non-empty phone field gives the code link its active colour, but the
                        // link still validates the address when clicked.
                        getCodeView.setTextColor(Color.parseColor("#FF6633"));
                        phoneIcon.setImageResource(R.mipmap.phonenumber_2_icon);
                    }else{
                        getCodeView.setTextColor(Color.parseColor("#9D9D9D"));
                        phoneIcon.setImageResource(R.mipmap.phone_number_icon);
                    }

                } else if (editText.getId() == codeEdit.getId()) {
                    code = codeEdit.getText().toString();
                    if(code.length() > 0){
                        codeIcon.setImageResource(R.mipmap.verification_1_icon);
                    }else{
                        codeIcon.setImageResource(R.mipmap.verification_2_icon);
                    }
                } else if (editText.getId() == passwordEdit.getId()) {
                    password = passwordEdit.getText().toString();
                    if(password.length() > 0){
                        lockIcon.setImageResource(R.mipmap.lock_circle_open_round);
                    }else{
                        lockIcon.setImageResource(R.mipmap.password_2_icon);
                    }
                }
                updateSubmitState();
            }
        });


    }


}
