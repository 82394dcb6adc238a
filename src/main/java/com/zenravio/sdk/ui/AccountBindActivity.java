/*
 * Shows the SDK's account-binding screen. It reads six launch parameters and checks the session
 * account for a bound mobile number. It then shows either a message with the masked number or the
 * bind form. While open it runs full-screen, and if it started in landscape it flips between
 * landscape and reverse landscape as the device turns. It also provides helpers the hosted views
 * can call: a temporary touch-blocking overlay, a mapping from result codes to toasts, and plain
 * toasts, each posting its UI work to the main thread.
 */
package com.zenravio.sdk.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenravio.sdk.view.NpcAccountBindView;
import com.zenravio.sdk.view.NpcMessageView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.R;
import unnamed.SdkManager;
import unnamed.Logger2;

public class AccountBindActivity extends Activity {
    /**
     * These public fields are filled by loadParamsAndShowState from the launch parameter array, so
     * the hosted views can read them.
     */
    public String token;
    public String extra;
    public String userName;
    public String gameId;
    public String serverId;
    NpcAccountBindView accountBindView;
    NpcMessageView messageView;
    /**
     * This default holds only until loadParamsAndShowState overwrites it with the sixth launch
     * parameter, and it reaches the bind view only when no number is bound.
     */
    private String bindType = "phone";
    /**
     * This is the requested orientation captured at creation; the sensor listener acts only when
     * it is landscape.
     */
    private int originalOrientation;
    /**
     * This is the last orientation this activity requested, so a sensor event calls
     * setRequestedOrientation only when the side really changes.
     */
    private int currentOrientation;
    private OrientationEventListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.npc_sdk_activity_account_bind);

        accountBindView = (NpcAccountBindView) findViewById(R.id.view_bind_account);
        messageView = (NpcMessageView) findViewById(R.id.view_bind_message);

        // This must run after both views are found, because it sets their visibility.
        loadParamsAndShowState();

        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            Logger2.debug("SdkInvoker", "SYSTEM_UI_FLAG_HIDE_NAVIGATION|SYSTEM_UI_FLAG_IMMERSIVE");
        }
        originalOrientation = getRequestedOrientation();
        currentOrientation = originalOrientation;
        orientationListener = new OrientationEventListener(this, 3) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Readings are degrees clockwise from the natural orientation. For example, 90
                // falls in 46–135 and selects reverse landscape, and 270 falls in 226–315 and
                // selects landscape. Readings near 0 or 180, or the unknown value -1, change
                // nothing.
                if(originalOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    int now = currentOrientation;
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
        // The listener keeps reporting until the activity is destroyed.
        orientationListener.enable();
    }

    @Override
    protected void onDestroy() {
        // This pairs with the enable in onCreate, so sensor callbacks stop before the activity is
        // torn down.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDestroy();
    }

    public void loadParamsAndShowState() {
        // Expects an Object[] under "params" holding at least six Strings in the order read below.
        // Missing extras, a shorter array or a non-String entry throw here.
        Object[] npcBindParams = (Object[]) getIntent().getExtras().get("params");

        extra = (String) npcBindParams[0];
        token = (String) npcBindParams[1];
        userName = (String) npcBindParams[2];
        gameId = (String) npcBindParams[3];
        serverId = (String) npcBindParams[4];
        bindType = (String) npcBindParams[5];

        // The session account must be non-null. A failed JSON lookup is only logged, leaving
        // isBind and bindMobile as they were when the exception hit.
        JSONObject account = SdkManager.getInstance().session.account;
        boolean isBind = false;
        String bindMobile = "";
        try {
            isBind = account.getBoolean("isBindMobile");
            bindMobile = account.getString("bindMobile");
            // A number shorter than 11 characters counts as unbound. A longer one keeps its first
            // three characters and everything from index 7, so 12345678901 becomes 123xxxx8901.
            if (bindMobile.length() < 11) {
                isBind = false;
                bindMobile = "";
            } else {
                bindMobile = bindMobile.substring(0, 3) + "xxxx" + bindMobile.substring(7);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Exactly one of the two views is left visible.
        if (isBind) {
            //已经有绑定手机
            String bindMessage = "你的账号已经和手机" + bindMobile + "绑定，以后你可以直接使用手机号码登录游戏。";
            messageView.setMessage("尊敬的玩家，你好:", bindMessage);
            accountBindView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
        } else {
            //未绑定手机
            accountBindView.setAccountType(bindType);
            accountBindView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
        }
    }

    public void runOnMainThread(Runnable paramRunnable) {
        // This always posts, even from the main thread, so the runnable runs after the current
        // message finishes rather than immediately.
        new Handler(getMainLooper()).post(paramRunnable);
    }

    /**
     * 显示透明的view，防点击，过10秒自动消失
     */
    PopupWindow popupWindow;
    /**
     * It is created in a field initializer, so it is bound to the looper of the thread that
     * constructs the activity.
     */
    Handler handler = new Handler();
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The popup may already be gone after an earlier dismissPopwindow, and in that case
            // this check makes the timeout do nothing.
            if (null != popupWindow) { // 10秒后自动dismiss
                dismissPopwindow();
            }
        }
    };

    public void show_popwindow(View view) {
        try {
            // Only one overlay exists at a time: a new one is built only when none exists or the
            // old one is no longer showing.
            if (null == popupWindow || !popupWindow.isShowing()) {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View pView = layoutInflater.inflate(R.layout.popwindow_blank, null, false);
                // The popup is full-size and focusable so it covers the window and takes the
                // touches; view only supplies the window token for showAtLocation.
                popupWindow = new PopupWindow(pView, ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT, true);
                popupWindow.setTouchable(true);
                popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                // dismissPopwindow does not cancel this timeout, so the pending run still fires
                // after 10 seconds.
                handler.postDelayed(dismissRunnable, 10 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissPopwindow() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (null != popupWindow) {
                    try {
                        popupWindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clearing the field lets the next show_popwindow build a fresh overlay and
                    // turns a pending timeout into a no-op.
                    popupWindow = null;
                }
            }
        });
    }

    /**
     * Returns true for 200 without any toast. Every other code shows a toast on the main thread
     * and returns false. The listed 5xx and 6xx codes get the same generic text as the default
     * branch, with the code appended.
     */
    public boolean handleErrorCode(int code) {
        String message;
        switch (code) {
            case 200:
                return true;
            case -20:
                message = "当前没有网络连接，请确保你已经打开网络";
                break;
            case -11:
                message = "没有可用的账号信息";
                break;
            case -10:
                message = "网络连接错误，请稍后重试";
                break;
            case 3:
                message = "密码错误";
                break;
            case -1002:
                message = "验证码已经过期";
                break;
            case 5:
                message = "账号信息不存在";
                break;
            case 501:
            case 502:
            case 503:
            case 505:
            case 507:
            case 508:
            case 590:
            case 591:
            case 601:
            case 610:
            case 611:
            case 612:
            case 613:
            case 614:
            case 615:
            case 616:
            case 617:
            case 619:
            case 621:
            case 624:
            case 625:
            case 626:
            case 630:
                message = "连接异常，错误代码:" + code;
                break;
            default:
                message = "连接异常，错误代码:" + code;
                break;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }
    /**
     * This can be called from any thread, because the toast is posted to the main looper.
     */
    public void showToast(final String tip) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
