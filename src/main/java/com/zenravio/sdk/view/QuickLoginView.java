/*
 * Entry screen that lists the enabled login methods and routes each choice. initView inflates the
 * layout, hides icons the activity has not enabled, sends clicks to onClick and registers the
 * Facebook login button against the activity's resultHandler. onClick records events and moves to
 * other screens through the shared ViewStack, closes the activity, or starts the guest login. The
 * guest login builds its parameters and sends request type 2010 inside activity.runInBackground,
 * then passes the reply to the activity's token or error handlers.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.login.widget.LoginButton;
import com.zenravio.sdk.ui.LoginActivity;

import java.util.Map;

import unnamed.ChannelConfig;
import unnamed.DialogBaseException;
import unnamed.FacebookLoginResult;
import unnamed.R;
import unnamed.ReplyCallback;
import unnamed.RequestManager;
import unnamed.ResultCallback2;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.ToastUtils;
import unnamed.ViewStack;

public class QuickLoginView extends FrameLayout implements View.OnClickListener{

    private LoginActivity activity;
    private ViewStack controller;

    ImageView closeButton;
    ImageView backButton;
    ImageView wechatIcon;
    ImageView jleLoginIcon;
    ImageView phoneIcon;
    ImageView qqIcon;
    LoginButton facebookButton;
    boolean loginInProgress = false;


    /**
     * Time in milliseconds of the last accepted wechatIcon click; 0 means no click yet, so the
     * first click is always accepted.
     */
    long lastClickTime = 0;

    public QuickLoginView(@NonNull Context context) {
        super(context);
        initView();
    }

    public QuickLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QuickLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        activity = (LoginActivity) getContext();
        controller = ViewStack.getInstance(activity);
        LayoutInflater.from(getContext()).inflate(R.layout.npc_login_page_v3, this);

        wechatIcon = (ImageView) findViewById(R.id.image_quick_wx_v3);
        jleLoginIcon = (ImageView) findViewById(R.id.image_quick_jle_v3);
        qqIcon = (ImageView) findViewById(R.id.image_quick_qq_v3);
        phoneIcon = (ImageView) findViewById(R.id.image_quick_phone3);

        // Flag 1 controls WeChat, flag 3 the phone login, flag 4 the guest login (kept while a
        // guest account exists) and flag 5 QQ.
        if (!activity.isLoginFlagSet(1)) {
            wechatIcon.setVisibility(View.GONE);
        }

        if (!activity.isLoginFlagSet(3)) {
            phoneIcon.setVisibility(View.GONE);
        }
        if (!activity.hasGuestAccount()) {
            if (!activity.isLoginFlagSet(4)) {
                jleLoginIcon.setVisibility(View.GONE);
            }
        }
        if (!activity.isLoginFlagSet(5)) {
            qqIcon.setVisibility(View.GONE);
        }

        backButton = (ImageView) findViewById(R.id.image_vlogin_back_v3);
        closeButton = (ImageView) findViewById(R.id.image_vlogin_close_v3);

        // All six icons and buttons report to onClick; the Facebook button is not among them and
        // reports only through the callback registered below.
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        jleLoginIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        phoneIcon.setOnClickListener(this);
        facebookButton = (LoginButton) findViewById(R.id.fb_login_button);
        facebookButton.setReadPermissions("email");
        // Registered against the activity's resultHandler with only the email read permission;
        // onSuccess is the only method that acts, the other two just log.
        facebookButton.registerCallback(activity.resultHandler, new ResultCallback2<FacebookLoginResult>() {
            @Override
            public void onSuccess(FacebookLoginResult loginResult) {
                Log.i("SdkInvoker", "登录成功： uid：" + loginResult.getAccessToken().Tb());
                // Values read from the access token go to activity.loginThirdParty, which carries
                // the login on from here.
                AccessToken accessToken = loginResult.getAccessToken();
                String token = accessToken.Tb();
                String tokenReal = accessToken.PI();
                String adid = loginResult.getAccessToken().Tb();
                activity.loginThirdParty(token, tokenReal, adid);
            }

            @Override
            public void onStart() {
                Log.i("SdkInvoker", "登录取消");
            }

            @Override
            public void onError(DialogBaseException e) {
                Log.i("SdkInvoker", "登录错误");

            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    // rejects clicks that come within 1.5 s of the last accepted one
    public boolean isClickAllowed() {
        boolean allow = true;
        if (lastClickTime == 0) {
            lastClickTime = System.currentTimeMillis();
        } else {
            long currentTime = System.currentTimeMillis();
            // Example: with a click accepted at t=10000, a click at 11200 gives 1200 < 1500 and is
            // refused without moving lastClickTime, while one at 11600 is accepted and becomes the
            // new reference.
            if (currentTime - lastClickTime < 1500) {
                allow = false;
                Log.i("SdkInvoker", "" + allow);
            } else {
                lastClickTime = currentTime;
            }
        }
        return allow;
    }

    @Override
    public void onClick(View v) {
        // Only the wechatIcon branch passes through isClickAllowed; every other branch acts on
        // every click.
        if (v.getId() == wechatIcon.getId()) {
            if (isClickAllowed()) {
                onWechatLogin(v);
            }
        } else if (v.getId() == qqIcon.getId()) {
            activity.trackEvent("preuser");
            gameAccountLogin(v);
        } else if (v.getId() == jleLoginIcon.getId()) {
            activity.trackEvent("guest");
            guestLogin(v);
        } else if (v.getId() == closeButton.getId()) {
            controller.reset();
            activity.finish();
        } else if (v.getId() == backButton.getId()) {
            // Back opens the passport login view only when the login map has more than one entry
            // and findFirstAvailableAccount returns a match using the map's "sort" array; a
            // one-entry map or a null result falls back to goBack().
            Map map = activity.buildLoginMap();
            if (map.size() > 1) {
                String[] sort = (String[]) map.get("sort");
                if (activity.findFirstAvailableAccount(sort, map) == null) {
                    controller.goBack();
                } else {
                    controller.showView(activity.getPassportLoginView());
                }
            } else {
                controller.goBack();
            }

        } else if (v.getId() == phoneIcon.getId()) {
            // Opens the phone login screen, whose successful code request moves on to the
            // verification screen.
            controller.showView(activity.getPhoneLoginView());
        }
    }

    /**
     * The popup is shown on the calling thread before the work moves to runInBackground; the reply
     * dismisses it first, whatever the status.
     */
    public void guestLogin(View v) {
        Log.i("SdkInvoker", "do_guestLogin");
        activity.show_popwindow(v);
		activity.runInBackground(new Runnable(){
			public void run() {
				
        SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));

        final String appId = SdkInvoker.params.get("appid");
        final String agent = SdkInvoker.params.get("agent");
        final String channel = SdkInvoker.params.get("channel");
        // Kept final so the reply callback can pass the same device id to handleTokenResponse as
        // the guest identity.
        final String deviceId = SdkManager.getInstance().getDeviceId(activity);
        Object[] params = {appId, agent, channel, deviceId};
        RequestManager.getInstance().sendRequest(2010, params, new ReplyCallback() {
            @Override
            public void onReply(int requestId, int status, Object obj) {
                String toast = null;
                activity.dismissPopWindow();
                // On 200 the login source is set to "quicklogin_guest" before handleTokenResponse
                // gets the guest marker array and the raw body; -20 sets a timeout toast and calls
                // RequestManager.cancel(); any other status goes to handleLoginResult.
                if (status == 200) {
                    ChannelConfig.loginSource = "quicklogin_guest";
                    activity.handleTokenResponse(new Object[]{true, deviceId, null, "isGuest"}, (String) obj);
                } else if (status == -20) {
                    toast = "请求超时，请稍后再试";
                    RequestManager.getInstance().cancel();
                } else {
                    activity.handleLoginResult(requestId, status, (String) obj);
                }
                // Only the -20 branch sets a toast, which is posted through runOnMainThread.
                if (toast != null) {
                    final String message = toast;
                    activity.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastWithDuration(activity, "" + message, Toast.LENGTH_SHORT);

                        }
                    });

                }

            }
        });
            }
		});

    }


    private void onWechatLogin(View v) {

    }

    /**
     * Reached from the qqIcon branch: shows the activity's login view through the stack without
     * sending any request.
     */
    private void gameAccountLogin(View v) {
        Log.i("SdkInvoker", "do_gameAccLogin");
        controller.showView(activity.getLoginView());
    }
}
