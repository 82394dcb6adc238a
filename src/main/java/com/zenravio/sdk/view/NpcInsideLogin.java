/*
 * A username and password login form. init inflates the layout, routes five clickable areas to
 * onClick, and attaches text watchers that swap the user, lock and password icons as the fields
 * fill or empty. doLogin checks that each trimmed field has at least six characters, stores the
 * credentials in SdkInvoker.params, and sends request 2015 from a background task. The reply is
 * then routed to token handling, request cancellation, an inline error message, or the activity's
 * generic result handler. pwdHidden is shared by togglePwdVisibility and updatePwdIcon, and keeps
 * the password masking and its icon in step.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenravio.sdk.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.R;
import unnamed.ViewStack;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.UrlConfig;
import unnamed.Logger2;
import unnamed.ToastUtils;
import unnamed.ReplyCallback;
import unnamed.RequestManager;

public class NpcInsideLogin extends FrameLayout implements View.OnClickListener {
    View dropdownArea;
    View pwdArea;
    EditText nameEdit;
    EditText pwdEdit;
    Button enterButton;
    ImageView closeButton;
    ImageView returnButton;
    ImageView userIcon, pwdIcon, lockIcon;

    private LoginActivity activity;
    private ViewStack loginController;
    String regType = "";
    /**
     * Starts as true, so the first toggle switches the field to visible. The field's initial input
     * type from the layout has to match this flag for the icon to be correct.
     */
    boolean pwdHidden = true;

    public NpcInsideLogin(Context context) {
        super(context);
        init();
    }

    public NpcInsideLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcInsideLogin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        activity = (LoginActivity) getContext();
        loginController = ViewStack.getInstance(activity);

        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_passport_login, this);

        dropdownArea = findViewById(R.id.clickarea_inside_dropdown);
        pwdArea = findViewById(R.id.clickarea_inside_pwd);
        nameEdit = (EditText) findViewById(R.id.editText_inside_name);
        pwdEdit = (EditText) findViewById(R.id.editText_inside_pwd);
        enterButton = (Button) findViewById(R.id.button_inside_enter);
        returnButton = (ImageView) findViewById(R.id.imageView_inside_return);
        closeButton = (ImageView) findViewById(R.id.image_inside_shut);
        regType = UrlConfig.getResourceString(activity, "reg_type", "string");

        enterButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        dropdownArea.setOnClickListener(this);
        pwdArea.setOnClickListener(this);
        returnButton.setOnClickListener(this);

        userIcon = (ImageView) findViewById(R.id.image_inside_user);
        lockIcon = (ImageView) findViewById(R.id.image_inside_lock);
        pwdIcon = (ImageView) findViewById(R.id.image_inside_pwd);

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed, so a name made only of spaces counts as empty and gets the
                // second user icon.
                String name = nameEdit.getText().toString().trim();

                if (name.length() > 0) {
                    userIcon.setImageResource(R.drawable.username_1_icon);
                } else {
                    userIcon.setImageResource(R.drawable.username_2_icon);
                }
            }
        });
        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the lock icon first, then the visibility icon through updatePwdIcon,
                // both using the trimmed text.
                String pwd = pwdEdit.getText().toString().trim();

                if (pwd.length() > 0) {
                    lockIcon.setImageResource(R.drawable.lock_circle_open_round);
                } else {
                    lockIcon.setImageResource(R.drawable.password_2_icon);
                }

                updatePwdIcon(pwd);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. The dropdown area only logs the tap.
        if (v.getId() == dropdownArea.getId()) {
            Log.i("SdkInvoker", "clickArea_down");
        } else if (v.getId() == pwdArea.getId()) {
            Log.i("SdkInvoker", "clickArea_pwd");
            togglePwdVisibility();
        } else if (v.getId() == enterButton.getId()) {
            doLogin(v);
        } else if (v.getId() == returnButton.getId()) {
            loginController.goBack();
        } else if (v.getId() == closeButton.getId()) {
            // Clears the view stack before closing the activity.
            loginController.reset();
            activity.finish();
        }
    }

    public void togglePwdVisibility() {
        Log.i("SdkInvoker", "pwdStateType:" + pwdEdit.getInputType());
        // Flips the flag and the input type together. The visible-password variation shows the
        // characters, and the password variation masks them.
        if (pwdHidden) {
            pwdHidden = false;
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pwdHidden = true;
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Refreshes the icon so it reflects the new mask state for the current text.
        updatePwdIcon(pwdEdit.getText().toString());
    }

    /**
     * Chooses one of four icons from two tests: masked or visible, and trimmed text empty or not.
     * For example, masked with "abc" gives password_invisable_1_icon, and visible with "  " gives
     * password_visable_2_icon because the trimmed text is empty.
     */
    public void updatePwdIcon(String pwd) {
        if (pwdHidden) {
            if (pwd.trim().length() > 0) {
                pwdIcon.setImageResource(R.drawable.password_invisable_1_icon);
            } else {
                pwdIcon.setImageResource(R.drawable.passwoed_invisable_icon);
            }
        } else {
            if (pwd.trim().length() > 0) {
                pwdIcon.setImageResource(R.drawable.password_visable_icon);
            } else {
                pwdIcon.setImageResource(R.drawable.password_visable_2_icon);
            }
        }
    }

    private void doLogin(View v) {
        Logger2.debug("SdkInvoker", "do login");
        final String username = nameEdit.getText().toString().trim();
        final String password = pwdEdit.getText().toString().trim();

        Logger2.debug("SdkInvoker", username);
        // Both lengths are checked after trimming. The username is checked first, so only one tip
        // is shown; "abcde" has five characters and fails.
        if (username.length() < 6) {
            String tip = UrlConfig.getResourceString(activity, "sdk_tip_login_acc", "string");
            ToastUtils.showToast(activity, tip);
        } else if (password.length() < 6) {
            String tip = UrlConfig.getResourceString(activity, "sdk_tip_login_pwd", "string");
            ToastUtils.showToast(activity, tip);
        } else {
            // The popup shown here is dismissed at the start of onReply, whatever the status.
            activity.show_popwindow(v);
            String[] args = (String[]) SdkManager.getInstance().extras.get("args");

            // The credentials go into SdkInvoker.params, and the background task reads them back
            // from there. The finals declared there shadow these locals.
            SdkInvoker.initParams(args, "username", username, "password", password);
            activity.runInBackground(new Runnable() {
                @Override
                public void run() {

                    String appid = SdkInvoker.params.get("appid");
                    String agent = SdkInvoker.params.get("agent");
                    String channel = SdkInvoker.params.get("channel");

                    final String username = SdkInvoker.params.get("username");
                    final String password = SdkInvoker.params.get("password");

                    // The request parameters are passed in this order: appid, agent, channel,
                    // username, password.
                    String[] param = new String[]{appid, agent, channel, username, password};
                    RequestManager.getInstance().sendRequest(2015, param, new ReplyCallback() {
                        @Override
                        public void onReply(int cmdId, int status, Object result) {
                            activity.dismissPopWindow();
                            // Status 200 hands the reply string to handleTokenResponse, together
                            // with a flag set to false, the credentials, and the type "normal".
                            if (status == 200) {
                                Logger2.debug("SdkInvoker", "登录成功");
                                //登录成功，处理 token
                                activity.handleTokenResponse(new Object[]{false, username, password, "normal"}, (String) result);
                            } else {
                                // Status -20 cancels outstanding requests and then still reaches
                                // handleLoginResult below.
                                if (status == -20) {
                                    RequestManager.getInstance().cancel();
                                } else {
                                    if (result != null) {
                                        try {
                                            // The reply must be JSON with a "msg" field. If
                                            // parsing fails or the field is missing, the
                                            // JSONException is caught and control falls through to
                                            // handleLoginResult.
                                            JSONObject obj = new JSONObject((String) result);
                                            String errMsg = obj.getString("msg");
                                            // The two recognised messages show an inline message
                                            // and return early, so handleLoginResult is skipped
                                            // for them.
                                            if (errMsg.contains("pw error")) {
                                                activity.showMessage("密码错误,请重新输入");
                                                return;
                                            } else if (errMsg.contains("The account does not exist")) {
                                                activity.showMessage("账号错误，请重新输入");
                                                return;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Reached for status -20, for a null or non-JSON reply, and for
                                // any error message not matched above.
                                activity.handleLoginResult(cmdId, status, (String) result);
                            }
                        }
                    });
                }
            });
        }
    }
}
