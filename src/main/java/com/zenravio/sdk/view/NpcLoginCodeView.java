/*
 * Shows the login-code screen inside a LoginActivity and sends clicks on its three image buttons
 * through one handler. Each constructor inflates the layout, looks up the buttons and the code
 * field, and registers this view as their listener, so the hosting Context must be a LoginActivity
 * or the cast in initView throws. Back shows the activity's phone login view through the shared
 * ViewStack; exit resets that stack and then goes back.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zenravio.sdk.ui.LoginActivity;

import unnamed.Logger2;
import unnamed.R;
import unnamed.ViewStack;

public class NpcLoginCodeView extends FrameLayout implements View.OnClickListener {
    private LoginActivity loginActivity;
    AppCompatImageView backButton, exitButton, reqCodeButton;
    EditText codeEditText;
    boolean isInitialized = false;
    private ViewStack controller;

    public NpcLoginCodeView(@NonNull Context context) {
        super(context);
        initView();
    }

    public NpcLoginCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NpcLoginCodeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by every constructor; the layout must supply all four ids, since the listener calls
     * below run on whatever findViewById returns.
     */
    private void initView() {
        loginActivity = (LoginActivity) getContext();
        controller = ViewStack.getInstance(loginActivity);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.npc_sdk_include_login_code, this);
        backButton = findViewById(R.id.image_login_code_back);
        exitButton = findViewById(R.id.image_login_code_exit);
        reqCodeButton = findViewById(R.id.image_login_code_reqcode);
        codeEditText = findViewById(R.id.editText_login_code_v);

        backButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        reqCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view's id against each button's id in turn; the code-request branch
        // only logs.
        int viewId = v.getId();
        if (viewId == backButton.getId()) {
            Logger2.info("SdkInvoker", "image_back");
            controller.showView(loginActivity.getLoginV2View());
        } else if (viewId == exitButton.getId()) {
            Logger2.info("SdkInvoker", "image_exit");
            // reset runs before goBack, so going back acts on the stack state left by the reset.
            controller.reset();
            controller.goBack();
        } else if (viewId == reqCodeButton.getId()) {
            Logger2.info("SdkInvoker", "image_reqcode");

        }

    }

}
