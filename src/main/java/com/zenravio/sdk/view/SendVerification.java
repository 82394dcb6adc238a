/*
 * Second step of the phone login: shows the number, runs a 60-second resend countdown and collects
 * the code typed into VerificationCodeInput. The number arrives through setNowPhone; making the
 * view visible clears the input and starts the countdown, and hiding or detaching it cancels
 * pending ticks. A complete code triggers submitVerifyCode (request type 4001), and when the
 * body's code is 200, loginAfterVerify sends request type 2012 with the returned attach value and
 * passes the returned credentials to activity.handleTokenResponse. The fields countdown,
 * phoneNumber and verifyCode carry state between these steps.
 */
package com.zenravio.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravio.sdk.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.InputValidator;
import unnamed.Logger2;
import unnamed.R;
import unnamed.RequestManager;
import unnamed.ReplyCallback;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.ToastUtils;
import unnamed.UrlConfig;
import unnamed.ViewStack;

public class SendVerification extends FrameLayout implements View.OnClickListener {
    private LoginActivity activity;
    private TextView resendText;
    private ViewStack controller;
    VerificationCodeInput codeInput;
    ImageView backButton;
    ImageView closeButton;
    private TextView phoneText;
    /**
     * Seconds left before resend is enabled; setVisibility and resendCode both reset it to 60.
     */
    int countdown = 60;
    String verifyCode = "";
    String phoneNumber = "";
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the view; each tick edits resendText, so that must be the UI thread.
     */
    Handler handler = new Handler();
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            resendText.setClickable(false);
            // Each tick disables resend, decrements and relabels, then reposts itself one second
            // later; from 60 the label reads 59 after one second, and after sixty ticks it shows
            // the resend text, becomes clickable and takes the focus colour.
            countdown--;
            resendText.setText(countdown + "S后重新发送");
            Log.i(LoginActivity.logTag, "" + countdown);

            if (countdown == 0) {
                resendText.setText("重新发送验证码");
                resendText.setClickable(true);
                resendText.setTextColor(getResources().getColor(R.color.focus));
                // The chain stops by not reposting; removeCallbacks also drops any other pending
                // post of this runnable, such as one queued by a second start.
                handler.removeCallbacks(countdownRunnable);
            } else {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public SendVerification(@NonNull Context context) {
        super(context);
        initView();
    }

    public SendVerification(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SendVerification(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_send_verfication_login, this);
        activity = (LoginActivity) getContext();
        controller = ViewStack.getInstance(activity);
        codeInput = (VerificationCodeInput) findViewById(R.id.verificationCodeInput);
        resendText = (TextView) findViewById(R.id.text_sendveri_resend);
        resendText.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.image_sendveri_back);
        closeButton = (ImageView) findViewById(R.id.image_sendveri_close);

        phoneText = (TextView) findViewById(R.id.text_sendveri_phone);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // A full code is stored in verifyCode and submitted at once; there is no separate submit
        // button.
        this.codeInput.setOnCompleteListener(new VerificationCodeInput.OnCompleteListener() {
            @Override
            public void onComplete(String tcode) {
                verifyCode = tcode;
                Logger2.info(LoginActivity.logTag, "verifyCode entered");
                submitVerifyCode();
            }
        });
        // Must follow setOnClickListener, which makes the view clickable; resend stays disabled
        // until the first countdown reaches zero.
        resendText.setClickable(false);
    }

    /**
     * The stored number is the one resendCode and submitVerifyCode send, so it must be set before
     * the code is entered.
     */
    public void setNowPhone(String number) {
        phoneNumber = number;
        phoneText.setText("" + number);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each time the view becomes visible, the old code is cleared and a fresh 60-second
        // countdown begins with a grey label; any other visibility removes pending ticks, so
        // hiding and reshowing restarts the countdown rather than resuming it.
        if (visibility == View.VISIBLE) {
            clearInput();
            countdown = 60;
            resendText.setText(countdown + "S后重新发送");
            resendText.setTextColor(Color.parseColor("#BBBBBB"));
            Logger2.info(LoginActivity.logTag, "sendverication visibility:" + visibility);
            handler.postDelayed(countdownRunnable, 1000L);

        } else {
            handler.removeCallbacks(countdownRunnable);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.info(LoginActivity.logTag, "onDetachedFromWindow: sendverification");
        // Removes pending ticks so the runnable stops touching resendText once the view leaves the
        // window.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    public void onClick(View v) {
        // resendText reaches this branch only while clickable, that is, after a countdown has
        // ended.
        if (v.getId() == resendText.getId()) {
            Logger2.info(LoginActivity.logTag, "textView resend");
            resendCode(v);
        } else if (v.getId() == backButton.getId()) {
            controller.goBack();
        } else if (v.getId() == closeButton.getId()) {
            controller.reset();
            activity.finish();
        }
    }

    /**
     * Restarts the countdown before the stored number is checked; a valid number sends request
     * type 4000 with the same parameters as the phone login screen. A 200 status toasts the body's
     * msg whatever its code; any other status goes to handleLoginResult, after
     * RequestManager.cancel() when it is -20.
     */
    public void resendCode(View view) {
        countdown = 60;
        resendText.setText(countdown + "S后重新发送");
        resendText.setTextColor(Color.parseColor("#BBBBBB"));
        handler.postDelayed(countdownRunnable, 1000L);
        final String phoneNumber = this.phoneNumber;
        if (!InputValidator.isPhoneNumber(phoneNumber)) {
            String pmTip = UrlConfig.getResourceString(activity, "sdk_tip_mReg_phone", "string");
            ToastUtils.showToastWithDuration(getContext(), pmTip, Toast.LENGTH_SHORT);
        } else {
            activity.show_popwindow(view);

            SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
            Object[] params = {
                    SdkInvoker.params.get("appid"), SdkInvoker.params.get("agent"),
                    SdkInvoker.params.get("channel"), SdkInvoker.params.get("model"),
                    phoneNumber, 2012};
            RequestManager.getInstance().sendRequest(4000, params, new ReplyCallback() {
                @Override
                public void onReply(int requestId, int status, Object obj) {
                    activity.dismissPopWindow();
                    if (status == 200) {
                        try {
                            JSONObject object = new JSONObject((String) obj);
                            String code = object.getString("code");
                            final String message = object.getString("msg");
                            activity.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToastWithDuration(activity, "" + message, Toast.LENGTH_SHORT);
                                }
                            });


                        } catch (JSONException e) {
                            // A malformed body only prints the stack trace; the popup is already
                            // dismissed.
                            e.printStackTrace();
                        }


                    } else {
                        if (status == -20) {
                            RequestManager.getInstance().cancel();
                        }
                        activity.handleLoginResult(requestId, status, (String) obj);


                    }
                }
            });
        }
    }

    /**
     * Sends request type 4001 with the stored number, the entered code, an empty string and
     * "codeLogin", showing the popup on this view until the reply.
     */
    private void submitVerifyCode() {
        activity.show_popwindow(this);

        SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
        final Object[] params = {
                SdkInvoker.params.get("appid"), SdkInvoker.params.get("agent"),
                SdkInvoker.params.get("channel"), SdkInvoker.params.get("model"),
                phoneNumber, verifyCode, "", "codeLogin"};
        RequestManager.getInstance().sendRequest(4001, params, new ReplyCallback() {
            @Override
            public void onReply(int requestId, int status, Object obj) {
                String toast = null;
                String attach = null;
                int code1 = 0;
                activity.dismissPopWindow();
                // A 200 status still needs the body's integer code to be 200 before
                // loginAfterVerify runs with the returned attach; any other code sets the toast to
                // msg. A non-200 status clears the typed code for another try.
                if (status == 200) {

                    try {
                        JSONObject object = new JSONObject((String) obj);
                        code1 = object.getInt("code");
                        attach = object.getString("attach");
                        if (code1 != 200) {
                            Logger2.info(LoginActivity.logTag, "" + toast);
                            toast = object.getString("msg");

                        } else {
                            loginAfterVerify(phoneNumber, verifyCode, attach);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    clearInput();
                }
                // This check runs for every status: -20 cancels and sets the timeout toast,
                // anything else rereads msg from the body, so a passed check also toasts msg while
                // the login request starts, and an unparsable body leaves the toast as it was.
                if (status == -20) {
                    RequestManager.getInstance((Activity) null).cancel();
                    toast = "请求超时， 请稍后再试";
                } else {
                    try {
                        JSONObject object = new JSONObject((String) obj);
                        Logger2.info(LoginActivity.logTag, "" + toast);
                        toast = object.getString("msg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (toast != null) {
                    final String text = toast;
                    activity.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastWithDuration(activity, "" + text, Toast.LENGTH_SHORT);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends request type 2012 with appid, agent, channel, the number, the code and attach, without
     * model. On 200 the "extra" object's username and password go to handleTokenResponse with
     * false, "isVerifyLogin" and the phone; a parse failure turns its exception message into the
     * toast. A non-200 status clears the input.
     */
    private void loginAfterVerify(final String phone, final  String code, final String attach){
        activity.show_popwindow(this);

        SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
        final Object[] parmas = {SdkInvoker.params.get("appid"), SdkInvoker.params.get("agent"),
                SdkInvoker.params.get("channel"), phone,
                code, attach};
        RequestManager.getInstance().sendRequest(2012, parmas, new ReplyCallback() {
            @Override
            public void onReply(int requestType, int status, Object obj) {
                activity.dismissPopWindow();
                String toast = null;
                if(status == 200){
                    try {
                        JSONObject rootObj = new JSONObject((String) obj);
                        JSONObject obj2 = rootObj.getJSONObject("extra");
                        String token =obj2.getString("username");
                        String realToken = obj2.getString("password");
                        activity.handleTokenResponse(new Object[]{false, token, realToken, "isVerifyLogin", phone}, (String)obj);


                    }catch (Exception e1){
                        toast = e1.getMessage();
                        e1.printStackTrace();
                    }
                }else{
                    clearInput();
                }
                // For every status except -20, including 200, handleLoginResult also receives the
                // reply; -20 only sets the timeout toast.
                if (status == -20) {
                    toast = "请求超时，请稍后再试";

                } else {

                    activity.handleLoginResult(requestType, status, (String)obj);
                }
                if(toast != null){
                    ToastUtils.showToastWithDuration(activity,toast,Toast.LENGTH_SHORT);
                }
            }
        });



    }
    /**
     * Clearing goes through runOnMainThread, so both reply callbacks and setVisibility can call
     * it.
     */
    public void clearInput() {
        activity.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                codeInput.clear();

            }
        });
    }
}
