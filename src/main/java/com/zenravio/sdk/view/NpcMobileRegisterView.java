/*
 * Runs a sign-up page inside a LoginActivity that collects an account text (phone number or email,
 * chosen by the reg_type resource), a verification code and a password. Three text watchers copy
 * each field into a String field and swap icons, and the phone and code copies decide whether the
 * register button is armed. Tapping the code area validates the account text and requests a code
 * on a background task. When LoginActivity.handleCodeError accepts the reply, a 60-second
 * countdown starts on a Handler. Registering sends the account text and code, parses the JSON
 * reply and hands the account map back to LoginActivity; other taps switch pages through
 * ViewStack.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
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

import com.zenravio.sdk.ui.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.R;
import unnamed.ViewStack;
import unnamed.SdkReporter;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.UrlConfig;
import unnamed.Logger2;
import unnamed.InputValidator;
import unnamed.ToastUtils;

/**
 * Registration page that asks for a phone number (or an email when the "reg_type" string is
 * "email"), a verification code and a password, then registers through SdkInvoker and returns the
 * account to LoginActivity.
 */
public class NpcMobileRegisterView extends FrameLayout implements View.OnClickListener {
   /**
    * Taken from the view's Context, so the view must be created with a LoginActivity context or
    * initView fails with a ClassCastException.
    */
   private LoginActivity loginActivity;
   private ViewStack pageNavigator;
   View backClickArea;
   View codeClickArea;
   View loginClickArea;
   View userRegClickArea;
   View passwordClickArea;
   TextView getCodeView;
   TextView loginLinkView;
   EditText phoneInput;
   EditText codeInput;
   EditText passwordInput;
   ImageView phoneIcon;
   ImageView codeIcon;
   ImageView lockIcon;
   ImageView passwordToggleIcon;
   Button registerButton;
   /**
    * Idle label of the code link; the countdown puts it back once the count reaches zero.
    */
   String getCodeText;
   /**
    * Format string that receives the remaining seconds as its only argument, passed as a String.
    */
   String codeCountdownFormat;
   /**
    * Copies of the three inputs, kept current by the watchers from bindTextWatchers; they start
    * empty so the length checks work before any typing.
    */
   String phoneText = "";
   String codeText = "";
   String passwordText = "";
   /**
    * Seconds left before another code may be requested; 0 or less allows a request.
    * sendCodeRequest sets it to 60 on its background task, and countdownRunnable counts it down on
    * the handler's thread.
    */
   int countdownSeconds = 0;
   String regType = null;
   /**
    * Created when the view is constructed, so it posts to the looper of the constructing thread,
    * which is normally the main thread.
    */
   Handler handler = new Handler();
   /**
    * Set only by updateRegisterButton; doRegister does nothing while it is false.
    */
   boolean registerEnabled = false;
   boolean passwordHidden = true;
   /**
    * Each run decrements first and then shows the new value. Starting from 60, the immediate first
    * post shows 59. After 59 more one-second delays the count reaches 0, the idle label returns
    * and nothing more is posted.
    */
   Runnable countdownRunnable = new Runnable() {
      public void run() {
         --NpcMobileRegisterView.this.countdownSeconds;
         if (NpcMobileRegisterView.this.countdownSeconds > 0) {
            NpcMobileRegisterView.this.getCodeView.setText(String.format(NpcMobileRegisterView.this.codeCountdownFormat, NpcMobileRegisterView.this.countdownSeconds + ""));
            NpcMobileRegisterView.this.handler.postDelayed(this, 1000L);
         } else {
            // Clamped to 0 so that the <= 0 check in onCodeAreaClick passes again.
            NpcMobileRegisterView.this.countdownSeconds = 0;
            NpcMobileRegisterView.this.getCodeView.setText(NpcMobileRegisterView.this.getCodeText);
         }

      }
   };

   /**
    * Each constructor calls initView after the FrameLayout super call, so all three build the same
    * layout and listeners.
    */
   public NpcMobileRegisterView(Context context) {
      super(context);
      this.initView();
   }

   public NpcMobileRegisterView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initView();
   }

   public NpcMobileRegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initView();
   }

   public void initView() {
      this.loginActivity = (LoginActivity)this.getContext();
      this.pageNavigator = ViewStack.getInstance(this.loginActivity);
      // The layout is inflated with this view as its parent, so every findViewById below searches
      // the inflated layout.
      LayoutInflater.from(this.getContext()).inflate(R.layout.npc_sdk_inlude_mobile_register, this);
      this.backClickArea = this.findViewById(R.id.clickarea_m_back);
      this.codeClickArea = this.findViewById(R.id.clickarea_m_code);
      this.loginClickArea = this.findViewById(R.id.clickarea_m_login);
      this.userRegClickArea = this.findViewById(R.id.clickarea_m_ureg);
      this.passwordClickArea = this.findViewById(R.id.clickarea_m_pwd);
      this.getCodeView = (TextView)this.findViewById(R.id.textView_m_getCode);
      this.loginLinkView = (TextView)this.findViewById(R.id.textView_m_login);
      String loginText = UrlConfig.getResourceString(this.loginActivity, "sdk_reg_login", "string");
      SpannableStringBuilder spnStr = new SpannableStringBuilder(loginText);
      this.loginLinkView.setText(spnStr);
      this.getCodeText = UrlConfig.getResourceString(this.loginActivity, "sdk_reg_getcode", "string");
      this.codeCountdownFormat = UrlConfig.getResourceString(this.loginActivity, "sdk_reg_codedown", "string");
      // reg_type switches the first field between email and phone handling, here and in
      // phoneTextError.
      this.regType = UrlConfig.getResourceString(this.loginActivity, "reg_type", "string");
      this.phoneInput = (EditText)this.findViewById(R.id.editText_m_phone);
      if ("email".equals(this.regType)) {
         // Email input is capped at 60 characters; in phone mode the layout's own filters are left
         // unchanged.
         this.phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
      }

      this.codeInput = (EditText)this.findViewById(R.id.editText_m_code);
      this.passwordInput = (EditText)this.findViewById(R.id.editText_m_pwd);
      this.bindTextWatchers();
      this.registerButton = (Button)this.findViewById(R.id.button_m_reg);
      this.registerButton.setOnClickListener(this);
      // The button starts with the disabled look, matching registerEnabled false, but it stays
      // clickable; doRegister checks the flag.
      this.registerButton.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
      this.registerButton.setTextColor(Color.parseColor("#FDFDFD"));
      this.phoneIcon = (ImageView)this.findViewById(R.id.image_m_phone);
      this.codeIcon = (ImageView)this.findViewById(R.id.image_m_code);
      this.lockIcon = (ImageView)this.findViewById(R.id.image_m_lock);
      this.passwordToggleIcon = (ImageView)this.findViewById(R.id.imageView_m_pwd);
      this.backClickArea.setOnClickListener(this);
      this.codeClickArea.setOnClickListener(this);
      this.loginClickArea.setOnClickListener(this);
      this.userRegClickArea.setOnClickListener(this);
      this.passwordClickArea.setOnClickListener(this);
   }

   /**
    * Each watcher copies its field into the matching String field, picks that field's icon by
    * empty or non-empty, then recomputes the button state. The password watcher also refreshes the
    * visibility toggle.
    */
   public void bindTextWatchers() {
      this.phoneInput.addTextChangedListener(new TextWatcher() {
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
         }

         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
         }

         public void afterTextChanged(Editable editable) {
            NpcMobileRegisterView.this.phoneText = NpcMobileRegisterView.this.phoneInput.getText().toString();
            if (NpcMobileRegisterView.this.phoneText.length() > 0) {
               // The code link turns active as soon as any text exists; the format is checked only
               // when the link is tapped.
               NpcMobileRegisterView.this.getCodeView.setTextColor(Color.parseColor("#FF6633"));
               NpcMobileRegisterView.this.phoneIcon.setImageResource(R.mipmap.phonenumber_2_icon);
            } else {
               NpcMobileRegisterView.this.getCodeView.setTextColor(Color.parseColor("#9D9D9D"));
               NpcMobileRegisterView.this.phoneIcon.setImageResource(R.mipmap.phone_number_icon);
            }

            NpcMobileRegisterView.this.updateRegisterButton();
         }
      });
      this.codeInput.addTextChangedListener(new TextWatcher() {
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
         }

         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
         }

         public void afterTextChanged(Editable editable) {
            NpcMobileRegisterView.this.codeText = NpcMobileRegisterView.this.codeInput.getText().toString();
            if (NpcMobileRegisterView.this.codeText.length() > 0) {
               NpcMobileRegisterView.this.codeIcon.setImageResource(R.mipmap.verification_1_icon);
            } else {
               NpcMobileRegisterView.this.codeIcon.setImageResource(R.mipmap.verification_2_icon);
            }

            NpcMobileRegisterView.this.updateRegisterButton();
         }
      });
      this.passwordInput.addTextChangedListener(new TextWatcher() {
         public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
         }

         public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
         }

         public void afterTextChanged(Editable editable) {
            NpcMobileRegisterView.this.passwordText = NpcMobileRegisterView.this.passwordInput.getText().toString();
            if (NpcMobileRegisterView.this.passwordText.length() > 0) {
               NpcMobileRegisterView.this.lockIcon.setImageResource(R.mipmap.lock_circle_open_round);
            } else {
               NpcMobileRegisterView.this.lockIcon.setImageResource(R.mipmap.password_2_icon);
            }

            NpcMobileRegisterView.this.updateRegisterButton();
            NpcMobileRegisterView.this.updatePasswordToggle();
         }
      });
   }

   /**
    * Arms the button only when both the account text and the code are non-empty; the password text
    * is not part of the check. For example, with code "1234" and an empty account field, the
    * button stays disabled.
    */
   public void updateRegisterButton() {
      if (this.codeText.length() > 0 && this.phoneText.length() > 0) {
         this.registerButton.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter);
         this.registerButton.setTextColor(Color.parseColor("#FFFFFF"));
         this.registerEnabled = true;
      } else {
         this.registerButton.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
         this.registerButton.setTextColor(Color.parseColor("#FDFDFD"));
         this.registerEnabled = false;
      }

   }

   /**
    * Picks one of four icons from two states: whether the password field has text, and whether it
    * is masked.
    */
   public void updatePasswordToggle() {
      if (this.passwordText.length() > 0) {
         if (this.passwordHidden) {
            this.passwordToggleIcon.setImageResource(R.mipmap.password_invisable_1_icon);
         } else {
            this.passwordToggleIcon.setImageResource(R.mipmap.password_visable_icon);
         }
      } else if (this.passwordHidden) {
         this.passwordToggleIcon.setImageResource(R.mipmap.passwoed_invisable_icon);
      } else {
         this.passwordToggleIcon.setImageResource(R.mipmap.password_visable_2_icon);
      }

   }

   /**
    * Dispatches by comparing view ids, so each click area needs a distinct id. Both the back area
    * and the login link return to the login view.
    */
   public void onClick(View view) {
      if (this.backClickArea.getId() == view.getId()) {
         this.pageNavigator.showView(this.loginActivity.getLoginView());
      } else if (this.codeClickArea.getId() == view.getId()) {
         this.onCodeAreaClick(view);
      } else if (this.loginClickArea.getId() == view.getId()) {
         this.pageNavigator.showView(this.loginActivity.getLoginView());
      } else if (this.userRegClickArea.getId() == view.getId()) {
         this.pageNavigator.showView(this.loginActivity.getUserNameRegisterView());
      } else if (this.passwordClickArea.getId() == view.getId()) {
         // 145 shows the password, 129 masks it
         if (this.passwordHidden) {
            this.passwordHidden = false;
            this.passwordInput.setInputType(145);
         } else {
            this.passwordHidden = true;
            this.passwordInput.setInputType(129);
         }

         // Refreshed after the flag flips, so the icon matches the new masking state.
         this.updatePasswordToggle();
      } else if (this.registerButton.getId() == view.getId()) {
         Logger2.debug("SdkInvoker", "button_reg");
         this.doRegister(view);
      }

   }

   /**
    * Runs only when registerEnabled is set and the account text passes phoneTextError; otherwise a
    * tap on the disabled-looking button does nothing.
    */
   private void doRegister(View view) {
      if (this.registerEnabled) {
         String errorKey = this.phoneTextError();
         if (errorKey != null) {
            ToastUtils.showToastWithDuration(this.getContext(), errorKey, 0);
         } else {
            // The popup shown here is dismissed on the background task once the request returns,
            // whatever the outcome.
            this.loginActivity.show_popwindow(view);
            // Launch arguments must be pushed into SdkInvoker before the request is made, because
            // SdkInvoker reads them from static state.
            String[] paArr = (String[])((String[])SdkManager.getInstance().extras.get("args"));
            SdkInvoker.initParams(paArr);
            this.loginActivity.runInBackground(new Runnable() {
               public void run() {
                  String requestUrl = UrlConfig.getResourceString(NpcMobileRegisterView.this.loginActivity, "URL_phone_register", "string");
                  // Only the account text and the code are passed; the reply is a JSON string, or
                  // null, which is handled as a failure below.
                  String loginResult = SdkInvoker.registerByMobile(NpcMobileRegisterView.this.getContext(), requestUrl, NpcMobileRegisterView.this.phoneText, NpcMobileRegisterView.this.codeText);
                  // the response carries the password and auth token, so only its presence is logged
                  Logger2.debug("SdkInvoker", "http_mobileRegister:" + (loginResult == null ? "null" : "received"));
                  NpcMobileRegisterView.this.loginActivity.dismissPopWindow();
                  if (loginResult == null) {
                     NpcMobileRegisterView.this.loginActivity.showCaError();
                  } else {
                     try {
                        JSONObject jsonObj = new JSONObject(loginResult);
                        // Concatenating with an empty string accepts ret as either a number or a
                        // string, so 200 and "200" both match. A missing ret throws JSONException
                        // and lands in the catch.
                        String codeStr = "" + jsonObj.get("ret");
                        if ("200".equalsIgnoreCase(codeStr)) {
                           // On success, msg must be an object holding all four string fields; if
                           // any is missing, getString throws and the catch shows the generic
                           // error.
                           JSONObject resultObj = jsonObj.getJSONObject("msg");
                           String username = resultObj.getString("username");
                           String password = resultObj.getString("password");
                           String authorized = resultObj.getString("authtoken");
                           String data = resultObj.getString("data");
                           Map<String, String> resultParams = new HashMap<>();
                           resultParams.put("username", username);
                           resultParams.put("password", password);
                           resultParams.put("authtoken", authorized);
                           resultParams.put("data", data);
                           // The account text is stored under mobile even when reg_type is email.
                           resultParams.put("mobile", NpcMobileRegisterView.this.phoneText);
                           // Records the registration kind in SdkInvoker's static loginType before
                           // the result is handed back.
                           SdkInvoker.loginType = "mobile";
                           // The registration is tracked with the agent, channel and device id
                           // that SdkInvoker holds in its static params from initParams.
                           SdkReporter.reportRegister(NpcMobileRegisterView.this.loginActivity, SdkInvoker.params.get("agent"), SdkInvoker.params.get("channel"), SdkInvoker.params.get("deviceid"), username);
                           // Ends the flow by giving the map to LoginActivity; this page does no
                           // further work after this call.
                           NpcMobileRegisterView.this.loginActivity.finishWithResult(resultParams);
                        } else {
                           // For any other ret, msg is read as a string and shown as the error
                           // text.
                           String message = "" + jsonObj.getString("msg");
                           NpcMobileRegisterView.this.loginActivity.showToast(message);
                        }
                     } catch (JSONException e) {
                        e.printStackTrace();
                        NpcMobileRegisterView.this.loginActivity.showCaError();
                     }
                  }
               }
            });
         }
      }
   }

   /**
    * Ignored while a countdown is running, so repeated taps cannot send a second request before it
    * ends.
    */
   private void onCodeAreaClick(final View view) {
      Log.i("SdkInvoker", "click area clickArea_code");
      if (this.countdownSeconds <= 0) {
         String errorKey = this.phoneTextError();
         if (errorKey == null) {
            // The String passed here is a snapshot, so the request uses the text as it was at the
            // tap even if the field changes meanwhile.
            this.sendCodeRequest(view, this.phoneText);
         } else {
            ToastUtils.showToastWithDuration(this.getContext(), errorKey, 0);
         }
      }

   }

   /**
    * The field is validated as an email or as a phone number according to reg_type; the same text
    * is sent in either case. Returns the message to show, or null when the text is valid.
    */
   private String phoneTextError() {
      if ("email".equals(this.regType)) {
         return InputValidator.isEmail(this.phoneText) ? null : UrlConfig.getResourceString(this.loginActivity, "sdk_tip_mReg_email", "string");
      }
      return InputValidator.isPhoneNumber(this.phoneText) ? null : UrlConfig.getResourceString(this.loginActivity, "sdk_tip_mReg_phone", "string");
   }

   /**
    * Same pattern as doRegister: show the popup, load the launch arguments into SdkInvoker, then
    * do the network call on a background task.
    */
   private void sendCodeRequest(final View view, final String phone) {
      this.loginActivity.show_popwindow(view);
      String[] paArr = (String[])((String[])SdkManager.getInstance().extras.get("args"));
      SdkInvoker.initParams(paArr);
      this.loginActivity.runInBackground(new Runnable() {
         public void run() {
            String requestUrl = UrlConfig.getResourceString(NpcMobileRegisterView.this.loginActivity, "URL_getPhoneCode_register", "string");
            Map<String, String> resultMap = SdkInvoker.sendSmsCode(NpcMobileRegisterView.this.getContext(), requestUrl, phone);
            boolean success = false;
            if (resultMap != null) {
               String errorCode = (String)resultMap.get("code");
               String errorMsg = (String)resultMap.get("msg");
               // handleCodeError judges the reply from its code and message; only a true result
               // starts the countdown.
               success = NpcMobileRegisterView.this.loginActivity.handleCodeError(errorCode, errorMsg);
               if (success) {
                  NpcMobileRegisterView.this.countdownSeconds = 60;
                  // The count is set on the background task and then posted to the handler, so the
                  // ticks run on the handler's thread and the first one fires at once.
                  NpcMobileRegisterView.this.handler.post(NpcMobileRegisterView.this.countdownRunnable);
               }
            } else {
               // A null map is treated as a failed request and shows the generic error.
               NpcMobileRegisterView.this.loginActivity.showCaError();
            }

            // The popup is dismissed on every path, after any countdown has already been posted.
            NpcMobileRegisterView.this.loginActivity.dismissPopWindow();
            if (success) {
               Logger2.info("SdkInvoker", "获取验证码成功");
            }

         }
      });
   }
}
