/*
 * Shows a remembered account and, after two seconds, logs it in through the passport login view
 * unless the user taps the change area first. setFastLoginAccountData must be called before the
 * view becomes visible, because setVisibility(VISIBLE) reads fastLoginData to build the label and
 * to schedule doFastLogin. When no data has been set, it swaps to the quick login view instead.
 * The login callback and a tap on the change area both replace this view with the passport login
 * view. Pending delayed posts are cancelled by that tap and on detach.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.sdk.ui.LoginActivity;

import java.util.Arrays;

import unnamed.R;
import unnamed.ViewStack;
import unnamed.CommandListener;
import unnamed.UrlConfig;
import unnamed.Logger2;

public class NpcFastLoginView extends FrameLayout implements View.OnClickListener {
    ImageView loadingImage;
    View changeArea;
    TextView userText;

    Handler handler = new Handler();
    private LoginActivity activity;
    private ViewStack loginController;
    /**
     * Element 0 is the login type and element 1 is the display name. Element 2, a third-party
     * nickname, is read only for the "third" type, so that type needs at least three elements.
     */
    String[] fastLoginData = null;

    CommandListener loginCallback = new CommandListener() {

        @Override
        public void onCommand(String cmdType, Object[] args) {
            // The command type is parsed as an int, so a non-numeric value throws
            // NumberFormatException. Only command 1 switches the view.
            if (Integer.parseInt(cmdType) == 1) {
                loginController.removeView(NpcFastLoginView.this);
                loginController.showView(activity.getPassportLoginView());
            }
        }
    };

    public NpcFastLoginView(Context context) {
        super(context);
        init();
    }

    public NpcFastLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcFastLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        activity = (LoginActivity) getContext();
        loginController = ViewStack.getInstance(activity);

        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_fast_login, this);
        loadingImage = (ImageView) findViewById(R.id.imageView_loading);
        changeArea = findViewById(R.id.clickarea_f_change);
        userText = (TextView) findViewById(R.id.textView_f_user);

        changeArea.setOnClickListener(this);

        startLoadingAnimation();
    }

    private void startLoadingAnimation() {
        // The ImageView's drawable must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        animationDrawable.start();
    }

    public void setFastLoginAccountData(String[] dc) {
        this.fastLoginData = dc;
    }

    @Override
    public void setVisibility(int visibility) {
        // The superclass is called first so the new visibility is applied before any login is
        // scheduled. Each call with VISIBLE schedules one more doFastLogin.
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            if (fastLoginData != null) {
                String[] dc = fastLoginData;
                String type = dc[0];
                String name = dc[1];
                if (type.equalsIgnoreCase("isGuest")) {
                    // Only names of six or more characters are shortened. For example, "abc123456"
                    // has length 9 and becomes the Guest prefix plus "123456"; shorter names are
                    // shown unchanged.
                    if (name.length() >= 6) {
                        String prefix = activity.getString(R.string.Guest);
                        name = prefix + name.substring(name.length() - 6);
                    }
                } else if (type.equalsIgnoreCase("third")) {
                    String platformName = UrlConfig.getResourceString(activity, "sdk_name", "string");
                    String thirdNick = dc[2];
                    // With the nickname "x98765432", the label becomes the platform name plus
                    // "765432". A null nickname leaves the label as element 1.
                    if (thirdNick != null) {
                        int len = thirdNick.length();
                        if (len >= 6) {
                            thirdNick = thirdNick.substring(len - 6);
                        }
                        name = platformName + thirdNick;
                    }
                }
                userText.setText(name + "");

                activity.getPassportLoginView();
                doFastLogin(dc);
            } else {
                // Posted through runOnMainThread. The quick login view is shown before this view
                // is removed from the stack.
                activity.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loginController.showView(activity.getQuickLoginView());
                        loginController.removeView(NpcFastLoginView.this);
                    }
                });
            }
        }
    }

    /**
     * Set when the delayed login starts and never reset in this class, so after that point taps on
     * the change area are ignored.
     */
    boolean loggingIn = false;

    public void doFastLogin(final String[] data) {
        Logger2.info("SdkInvoker", "falst do_login:" + Arrays.toString(data));

        // The two-second delay is the window in which a tap on the change area can still cancel
        // the login through removeCallbacksAndMessages.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int type = -1;
                loggingIn = true;

                String ftype = data[0];
                // The tracked event name is "fast_" followed by the raw type string, for example
                // "fast_wx".
                activity.trackEvent("fast_" + ftype);

                // Maps the type string to a code. A string not listed here leaves the code at -1,
                // so no login call is made, although the event is tracked and loggingIn is already
                // true.
                switch (ftype) {
                    case "wx":
                        type = 1;
                        break;
                    case "wb":
                        type = 2;
                        break;
                    case "fb":
                        type = 3;
                        break;
                    case "third":
                        type = 4;
                        break;
                    case "mobile":
                        type = 5;
                        break;
                    case "normal":
                        type = 6;
                        break;
                    case "QQ":
                        type = 0;
                        break;
                    case "isGuest":
                        type = 7;
                        break;
                }

                // Codes 0 to 4 go to passport login, 5 and 6 to normal login, and 7 to guest
                // login. For example, "mobile" becomes 5 and calls doNormalLogin. All three
                // receive the same data array and loginCallback.
                switch (type) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 0:
                        activity.getPassportLoginView().doPassportLogin(null, data, loginCallback);
                        break;
                    case 5:
                    case 6:
                        activity.getPassportLoginView().doNormalLogin(null, data, loginCallback);
                        break;
                    case 7:
                        activity.getPassportLoginView().doGuestLogin(null, data, loginCallback);
                        break;
                }
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Taps are honoured only until the delayed login has started.
        if (v.getId() == changeArea.getId() && !loggingIn) {
            if (handler != null) {
                Logger2.debug("SdkInvoker", "onClick change view");
                handler.removeCallbacksAndMessages(null);
            }

            // The passport login view is shown before this view is removed, the same order
            // loginCallback uses.
            loginController.showView(activity.getPassportLoginView());
            loginController.removeView(NpcFastLoginView.this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.debug("SdkInvoker", "onDetachedFromWindow:");

        // Cancels the pending delayed login, so it cannot run after the view has left the window.
        if (handler != null) {
            Logger2.debug("SdkInvoker", "removeCallbacksAndMessages");
            handler.removeCallbacksAndMessages(null);
        }
    }

}
