/*
 * Hosts the child-account view. It reads token, extra and user from the launch extras, has the
 * view load accounts for the token, and returns a chosen token to the caller through
 * finishWithToken. While open it runs full-screen, and if it started in landscape it follows the
 * device between landscape and reverse landscape using the same sensor rule as the binding screen.
 */
package com.zenravio.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenravio.sdk.view.NpcChildAccountView;

import unnamed.R;
import unnamed.Logger2;

public class ChildAccountActivity extends Activity {
    NpcChildAccountView childAccountView;
    public String token;
    public String extra;
    public Object[] user;
    private int originalOrientation;
    private int currentOrientation;
    private OrientationEventListener orientationListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.npc_sdk_activity_child_account);

        childAccountView = (NpcChildAccountView) this.findViewById(R.id.view_child_account);

        loadExtras();

        // Every touch that reaches this view itself is consumed, so it does not pass to anything
        // behind the view; child views still get touches first.
        childAccountView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            Logger2.debug("SdkInvoker","SYSTEM_UI_FLAG_HIDE_NAVIGATION|SYSTEM_UI_FLAG_IMMERSIVE");
        }
        originalOrientation = getRequestedOrientation();
        currentOrientation = originalOrientation;
        // Degrees 46–135 select reverse landscape and 226–315 select landscape, but only when the
        // starting orientation was landscape. currentOrientation keeps the same request from being
        // repeated.
        orientationListener = new OrientationEventListener(this, 3) {
            public void onOrientationChanged(int orientation) {
                if(originalOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    int temp = currentOrientation;
                    if ((orientation > 45) && (orientation <= 135)) {
                        if (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE != currentOrientation) {
                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    } else if ((orientation > 225) && (orientation <= 315)) {
                        if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE != currentOrientation) {
                            currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }

                    }
                }
            }
        };
        orientationListener.enable();
    }


    @Override
    protected void onDestroy() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDestroy();
    }

    public void loadExtras() {
        // getExtras() must be non-null. "user" must hold an Object[] or the cast throws, while a
        // missing key leaves user null.
        Bundle Bundle = getIntent().getExtras();
        token = Bundle.getString("token");
        extra = Bundle.getString("extra");
        user = (Object[]) Bundle.get("user");

        // This runs in onCreate after the view is found, so the view starts loading as soon as the
        // screen opens.
        childAccountView.loadAccounts(token);
    }

    /**
     * Result code 1009 tells the caller a token was chosen. extra and user go back unchanged, with
     * the Object[] passing through the Serializable overload of putExtra.
     */
    public void finishWithToken(String token) {
        Intent intent = new Intent();
        intent.putExtra("token", token);
        intent.putExtra("extra", this.extra);
        intent.putExtra("user", this.user);
        setResult(1009, intent);
        finish();
    }

}
