/*
 * First step of the phone-number login: a screen that reads a number, checks it, and asks the
 * server to send a verification code. initView inflates the layout and wires the controls to
 * onClick, which pops or resets the shared ViewStack or calls requestVerifyCode. On a successful
 * reply the number is handed to the activity's verification view, which is then shown through the
 * ViewStack. Failed replies and non-200 body codes end in activity.onSdkReady(). The host must be
 * a LoginActivity, whose popup, message and main-thread helpers the reply handler uses.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravio.sdk.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;
import unnamed.InputValidator;
import unnamed.RequestManager;
import unnamed.ReplyCallback;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.ToastUtils;
import unnamed.UrlConfig;
import unnamed.ViewStack;
import unnamed.R;

public class PhoneLoginView extends FrameLayout implements View.OnClickListener{
    private LoginActivity activity;

    ImageView backButton;
    ImageView closeButton;

    Button loginButton;
    TextView accountText;
    private ViewStack controller;

    public PhoneLoginView(@NonNull Context context) {
        super(context);
        initView();
    }

    public PhoneLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public PhoneLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();

    }

    /**
     * Inflating must come before the findViewById lookups, which would otherwise find nothing; the
     * cast on the first line throws ClassCastException if the view's context is not a
     * LoginActivity.
     */
    public void initView(){
        activity = (LoginActivity) getContext();
        controller =ViewStack.getInstance(activity);
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_phone_verfity_login,this);
        backButton = (ImageView) findViewById(R.id.image_vlogin_back);
        loginButton = (Button) findViewById(R.id.button_vlogin_login);
        closeButton= (ImageView) findViewById(R.id.image_vlogin_close);
        accountText = (TextView) findViewById(R.id.text_vlogin_account);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
        accountText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view id; accountText also sends its clicks here but matches no
        // branch, so tapping it does nothing.
        if(v.getId() == backButton.getId()){
            controller.goBack();
        }else if(v.getId()==closeButton.getId()){
            controller.reset();
            activity.finish();
        }else if(v.getId() == loginButton.getId()){
            activity.trackEvent("codeverify");
            requestVerifyCode(v);
        }
    }
    /**
     * Checks the trimmed number with InputValidator and, if it fails, only shows the
     * resource-string toast, so no popup or request happens. Otherwise it shows the activity popup
     * anchored on the clicked view, rebuilds SdkInvoker.params from the "args" extras, and sends
     * request type 4000 with appid, agent, channel, model, the number and the constant 2012.
     */
    private void requestVerifyCode(View v) {
        Logger2.info("SdkInvoker","requestCode");
        final String phoneNumber = accountText.getText().toString().trim();
        if (!InputValidator.isPhoneNumber(phoneNumber)) {
            String pmTip = UrlConfig.getResourceString(activity, "sdk_tip_mReg_phone", "string");
            ToastUtils.showToastWithDuration(getContext(), pmTip, Toast.LENGTH_SHORT);
            return;
        }
        activity.show_popwindow(v);

        SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
        Object[] params = {
                SdkInvoker.params.get("appid"), SdkInvoker.params.get("agent"),
                SdkInvoker.params.get("channel"), SdkInvoker.params.get("model"),
                phoneNumber,2012};
        RequestManager.getInstance().sendRequest(4000, params, new ReplyCallback() {
            @Override
            public void onReply(int requestId, final int status, Object obj) {
                // Dismissed before any branch, so the popup closes on every reply, including the
                // JSON-parse failure path, which otherwise only prints a stack trace.
                activity.dismissPopWindow();
                // Status is the transport result; the body carries its own "code" string, checked
                // below, and its "msg" is toasted whatever that code is.
                if (status == 200) {
                    try {
                        JSONObject object = new JSONObject((String) obj);
                        String code = object.getString("code");
                        final String  message = object.getString("msg");
                        activity.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToastWithDuration(activity, "" + message, Toast.LENGTH_SHORT);
                            }
                        });
                        // The number is set on the verification view before that view is shown,
                        // because its resend and submit requests read the stored number.
                        if("200".equalsIgnoreCase(code)){
                            activity.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.getSendVerificationView().setNowPhone(phoneNumber);
                                    controller.showView(activity.getSendVerificationView());

                                }
                            });
                        }else {
                                activity.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.onSdkReady();
                            }
                        });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Status -20 also calls RequestManager.cancel(); every non-200 status then
                    // shows a fixed failure message and posts onSdkReady() to the main thread.
                    if (status == -20) {
                        RequestManager.getInstance().cancel();
                    }
                    activity.showMessage("获取验证码失败，请稍后再试");
                    activity.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.onSdkReady();
                        }
                    });
                }
            }
        });

    }
}
