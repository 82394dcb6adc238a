package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;

import unnamed.AppEventsHelper;
import unnamed.FacebookLoginResult;
import unnamed.ResultCallback2;

/**
 * Stand-in for the Facebook SDK's login button (sign-in is not rebuilt here). A tap reports the
 * current AccessToken as a successful login when one is set, and a cancelled login otherwise.
 */
public class LoginButton extends Button {
    private ResultCallback2<FacebookLoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback == null) {
                    return;
                }
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null) {
                    callback.onSuccess(new FacebookLoginResult(token));
                } else {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * Ignores the permissions, unlike the SDK's button, which requests them at login.
     */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(AppEventsHelper callbackManager, ResultCallback2<FacebookLoginResult> callback) {
        this.callback = callback;
    }
}
