/*
 * Logs in as a guest automatically. When the view becomes visible, it reads stored guest
 * credentials from the SdkManager extras and, after two seconds, either logs in with them or
 * registers a new guest through SdkInvoker on a background thread. The server's "ret" code is
 * passed to activity.handleLoginResult. On success, the main thread reports the registration and
 * finishes the activity with the result map. When there is no result, or the result is a failure,
 * the view swaps to the activity's login view. The username and password fields are written by
 * setVisibility and read by the background task, and loggingIn covers the span from the delayed
 * start until the reply arrives.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.sdk.ui.LoginActivity;

import java.util.Map;

import unnamed.R;
import unnamed.ViewStack;
import unnamed.SdkReporter;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.UrlConfig;
import unnamed.Logger2;

public class NpcGuestFastLoginView extends FrameLayout implements View.OnClickListener {
    ImageView loadingImage;
    View changeArea;
    TextView welcomeText;

    /**
     * True from the start of the delayed login until the background call returns. onClick ignores
     * taps on the change area while it is set.
     */
    public boolean loggingIn = false;
    Handler handler = new Handler();
    private LoginActivity activity;
    private ViewStack loginController;

    /**
     * Both stay null unless a guestRecord of at least two entries has been read. Whether both are
     * non-null decides between login and guest registration.
     */
    private String username = null;
    private String password = null;

    public NpcGuestFastLoginView(Context context) {
        super(context);
        init();
    }

    public NpcGuestFastLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcGuestFastLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        activity = (LoginActivity) getContext();
        loginController = ViewStack.getInstance(activity);

        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_guest_fastlogin, this);
        loadingImage = (ImageView) findViewById(R.id.imageView_gf_loading);
        changeArea = findViewById(R.id.clickarea_gf_change);
        welcomeText = (TextView) findViewById(R.id.textView_gf_welcome);

        changeArea.setOnClickListener(this);

        String appName = UrlConfig.getResourceString(activity, "app_name_cn", "string");
        String title = UrlConfig.getResourceString(activity, "sdk_guest_welcome", "string");
        // The welcome resource is a format string, and the app name is inserted as its single
        // argument.
        String text = String.format(title, appName);

        welcomeText.setText(text);

        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        // The loading animation is started only on API level 26 and above. On older devices the
        // drawable stays static.
        if (Build.VERSION.SDK_INT >= 26) {
            AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
            animationDrawable.start();
        }

    }

    @Override
    public void setVisibility(int visibility) {
        // The superclass is called first so the visibility change is applied before the login is
        // scheduled. Each call with VISIBLE schedules another guestLogin.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            Logger2.info("SdkInvoker", "guestLogin setVisibility");
            String[] record = (String[]) SdkManager.getInstance().extras.get("guestRecord");
            // A missing record, or one shorter than two entries, leaves any credentials from an
            // earlier call in place.
            if (record != null && record.length >= 2) {
                username = record[0];
                password = record[1];
            }

            guestLogin();
        }
    }

    private void guestLogin() {
        Logger2.info("SdkInvoker", "guestLogin...");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loggingIn = true;
                String[] args = (String[]) SdkManager.getInstance().extras.get("args");

                // Merges the stored args with the credentials into SdkInvoker.params. The
                // credentials may be null here when a new guest is being registered.
                SdkInvoker.initParams(args, "username", username, "password", password);
                activity.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.debug("SdkInvoker", "http_gusetLogin...");
                        Map<String, String> result;
                        // Login needs both credentials; if either one is null, a new guest is
                        // registered instead.
                        if (username != null && password != null) {
                            result = SdkInvoker.login(getContext());
                        } else {
                            result = SdkInvoker.registerGuest(getContext());
                        }
                        // Cleared before the result is examined, so the change area accepts taps
                        // again from this point.
                        loggingIn = false;
                        boolean success = false;
                        if (result != null) {
                            String ret = result.get("ret");
                            // A missing or non-numeric "ret" leaves success false.
                            try {
                                // Example: "ret" = "0" gives status 0, and handleLoginResult is
                                // called with -1 as its first argument and a null message.
                                // handleLoginResult's return value becomes success.
                                int status = Integer.parseInt(ret);
                                String message = null;
                                success = activity.handleLoginResult(-1, status, message);
                            } catch (NumberFormatException e) {
                                Logger2.debug("SdkInvoker", "invalid ret: " + ret);
                            }
                        } else {
                            // With no result, an error is shown and success stays false, so the
                            // main-thread step falls back to the login view.
                            activity.showCaError();
                        }
                        // Copied into final locals so the main-thread Runnable can read them.
                        final Map<String, String> finalResult = result;

                        final boolean finalSuccess = success;
                        activity.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (finalSuccess) {
                                    Logger2.debug("SdkInvoker", "登录成功");
                                    // This username comes from the result map, not from the field,
                                    // so after a registration it is the name the call returned.
                                    String username = finalResult.get("username");
                                    SdkReporter.reportRegister(activity, SdkInvoker.params.get("agent"), SdkInvoker.params.get("channel"), SdkInvoker.params.get("deviceid"),
                                            username);
                                    activity.finishWithResult(finalResult);
                                } else {
                                    // Drops any pending delayed posts before switching views.
                                    if (handler != null) {
                                        Logger2.debug("SdkInvoker", "change view");
                                        handler.removeCallbacksAndMessages(null);
                                    }
                                    loginController.showView(activity.getLoginView());
                                    loginController.removeView(NpcGuestFastLoginView.this);
                                }
                            }
                        });
                    }
                });
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Taps are honoured only while no login is in flight.
        if (v.getId() == changeArea.getId() && !loggingIn) {
            if (handler != null) {
                Logger2.debug("SdkInvoker", "onClick change view");
                handler.removeCallbacksAndMessages(null);
            }

            loginController.showView(activity.getLoginView());
            loginController.removeView(NpcGuestFastLoginView.this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.debug("SdkInvoker", "onDetachedFromWindow:");
        // Cancels the pending delayed login, so it cannot run once the view has left the window.
        if (handler != null) {
            Logger2.debug("SdkInvoker", "removeCallbacksAndMessages");
            handler.removeCallbacksAndMessages(null);
        }
    }

}
