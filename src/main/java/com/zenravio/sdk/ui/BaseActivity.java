/*
 * Base screen that follows the launching activity's orientation: a portrait parent yields a
 * portrait screen, and anything else leaves the orientation alone. The choice is also stored in
 * the shared SdkConstants.flag. Each instance registers itself with ActivityRegistry on create and
 * unregisters on destroy.
 */
package com.zenravio.sdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import unnamed.ActivityRegistry;
import unnamed.SdkConstants;
import unnamed.SdkDefaults;

/**
 * 主要用于控制屏幕的方向
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (SdkConstants.enabled) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Reads the parent's orientation from the launch extras. A missing key yields 0, which
        // equals SCREEN_ORIENTATION_LANDSCAPE and so takes the default branch.
        int orientation = this.getIntent().getExtras().getInt("parentOrientation", 0);

        //获取父activity的屏幕方向
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                // 竖屏
                SdkConstants.flag = SdkDefaults.defaultFlag;
                break;
            default:
                // 其他方向
                SdkConstants.flag = SdkDefaults.defaultLevel;
                break;
        }

        //父activity为竖屏时，当前也为竖屏
        if (SdkConstants.flag != SdkDefaults.defaultLevel) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Entries are keyed by simple class name, so a second instance of the same class uses the
        // same key.
        ActivityRegistry.getInstance().register(this.getClass().getSimpleName(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityRegistry.getInstance().unregister(this.getClass().getSimpleName());
    }
}
