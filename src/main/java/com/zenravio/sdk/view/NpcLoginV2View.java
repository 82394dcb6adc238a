/*
 * Collects a phone number and requests an SMS code for it, alongside an exit button and two image
 * buttons that only log. A TextWatcher dims the next-step button until the field holds at least 11
 * characters. Clicking it with exactly 11 stores the number and passes it through the requestCount
 * gate and InputValidator.isPhoneNumber before sendCodeRequest. That method shows the activity's
 * popup, prepares SdkInvoker with the "args" extra, and runs the SMS request inside a Runnable
 * given to runInBackground, ending by dismissing the popup. The hosting Context must be a
 * LoginActivity.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenravio.sdk.ui.LoginActivity;

import java.util.Map;

import unnamed.InputValidator;
import unnamed.Logger2;
import unnamed.R;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.ToastUtils;
import unnamed.UrlConfig;
import unnamed.ViewStack;

public class NpcLoginV2View extends FrameLayout implements View.OnClickListener {
    private LoginActivity loginActivity;
    private AppCompatImageView exitButton, nextStepButton, wxButton, qqButton;
    private EditText phoneEditText;
    private ViewStack controller;
    private String phoneNumber = null;
    /**
     * Only afterTextChanged does work: 10 characters such as "1380013800" give alpha 0.6, and 11
     * or more give full opacity; the alpha is visual only and does not block clicks.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger2.info("SdkInvoker", "输入完成");
            if (s.toString().length() < 11) {
                nextStepButton.setAlpha(0.6f);
            } else {
                nextStepButton.setAlpha(1f);
            }
        }
    };

    public NpcLoginV2View(@NonNull Context context) {
        super(context);
        initView();
    }

    public NpcLoginV2View(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NpcLoginV2View(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Run by each constructor; the watcher is attached last, once nextStepButton has been found,
     * because afterTextChanged writes to it.
     */
    private void initView() {
        loginActivity = (LoginActivity) getContext();
        controller = ViewStack.getInstance(loginActivity);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.npc_sdk_include_login_v2, this);
        exitButton = findViewById(R.id.image_loginv2_exit);
        nextStepButton = findViewById(R.id.image_loginv2_nextstep);
        wxButton = findViewById(R.id.image_loginv2_wx);
        qqButton = findViewById(R.id.image_loginv2_qq);
        phoneEditText = findViewById(R.id.editText_loginv2_phone);

        exitButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        phoneEditText.addTextChangedListener(phoneWatcher);
    }

    /**
     * Public counter gating checkAndRequestCode; a request is only attempted while it is 0 or
     * below, and it starts at 0.
     */
    public int requestCount = 0;

    private void checkAndRequestCode(final View v) {
        Log.i("SdkInvoker", "click area clickArea_code");
        // When the gate is closed the click does nothing and shows no toast.
        if (requestCount <= 0) {
            // The tip text is read before validation but only shown when the number fails
            // InputValidator.isPhoneNumber.
            String tips = UrlConfig.getResourceString(loginActivity, "sdk_tip_mReg_phone", "string");
            if (InputValidator.isPhoneNumber(phoneNumber)) {
                sendCodeRequest(v, phoneNumber);
            } else {
                ToastUtils.showToastWithDuration(getContext(), tips, Toast.LENGTH_SHORT);
            }
        }
    }

    /* 发送验证码请求 */
    private void sendCodeRequest(final View v, final String phone) {
        // The popup is shown before the background work and dismissed at its end, so it stays up
        // for the whole request.
        loginActivity.show_popwindow(v);
        // The "args" extra from SdkManager is handed to SdkInvoker.initParams before the request
        // is built.
        String[] args = (String[]) SdkManager.getInstance().extras.get("args");
        SdkInvoker.initParams(args);

        loginActivity.runInBackground(new Runnable() {
            @Override
            public void run() {
                String url = UrlConfig.getResourceString(loginActivity, "URL_getPhoneCode_register", "string");
                // A null map leaves nothing to read, so showCaError runs and success stays false;
                // otherwise the "code" and "msg" entries go to handleCodeError, whose boolean
                // result decides success.
                Map<String, String> ret = SdkInvoker.sendSmsCode(getContext(), url, phone);
                boolean success = false;
                if (ret != null) {
                    String code = ret.get("code");
                    String msg = ret.get("msg");
                    success = loginActivity.handleCodeError(code, msg);
                } else {
                    loginActivity.showCaError();
                }

                // Runs on both the null and non-null paths, so the popup is dismissed once the
                // request returns.
                loginActivity.dismissPopWindow();
                if (success) {
                    Logger2.debug("SdkInvoker", "获取验证码成功");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == exitButton.getId()) {
            Logger2.info("SdkInvoker", "image_exit");
            controller.goBack();
        } else if (viewId == nextStepButton.getId()) {
            Logger2.info("SdkInvoker", "image_nextstep");
            String phone = phoneEditText.getText().toString();
            // Only an exact length of 11 proceeds; shorter or longer input is ignored silently,
            // and phoneNumber keeps its last accepted value.
            if (phone.length() == 11) {
                phoneNumber = phone;
                checkAndRequestCode(v);
            }
        } else if (viewId == wxButton.getId()) {
            Logger2.info("SdkInvoker", "image_wx");

        } else if (viewId == qqButton.getId()) {
            Logger2.info("SdkInvoker", "image_qq");

        }
    }

}
