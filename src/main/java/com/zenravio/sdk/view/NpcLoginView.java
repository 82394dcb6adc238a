/*
 * Drives the account and password login screen of a LoginActivity: it prefills the fields from
 * saved records, keeps the field icons in step with the input, toggles password visibility and
 * sends the login request. initView inflates the layout, hides registration when login flag 0 is
 * not set, loads the "record" extra into AccountRecord pairs, and attaches the text watchers after
 * the prefill. Clicks go through onClick to navigation on the shared ViewStack, to
 * togglePwdVisibility, to showRecordPopup or to doLogin. doLogin checks lengths, shows the
 * activity popup and sends request 2014 through RequestManager, whose callback dismisses the popup
 * and hands the result back to the activity. The popup list and its adapter share the
 * accountRecords list.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenravio.sdk.ui.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;
import unnamed.ReplyCallback;
import unnamed.RequestManager;
import unnamed.ResourceIdParser;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.ToastUtils;
import unnamed.UrlConfig;
import unnamed.ViewStack;
import unnamed.Logger2;
import unnamed.R;

public class NpcLoginView extends FrameLayout implements View.OnClickListener {
    ImageView closeIcon, backIcon;
    EditText nameEditText, pwdEditText;
    ImageView userIcon, lockIcon,
            pwdVisibilityIcon, dropdownIcon;
    View dropdownArea, pwdArea, restPwdArea, registerArea;
    Button loginButton;
    String regType = "";
    TextView registerText;
    /**
     * Starts true, but initView overwrites it with loginActivity.isLoginFlagSet(0) before any
     * click can happen.
     */
    boolean regEnabled = true;
    private LoginActivity loginActivity;
    private ViewStack controller;
    /**
     * Created on first use in showRecordPopup and reused afterwards; it reads accountRecords
     * directly rather than holding its own copy.
     */
    private RecordAdapter recordAdapter;
    /**
     * Stays null when the "record" extra has fewer than two entries, which showRecordPopup treats
     * like an empty list.
     */
    private List<AccountRecord> accountRecords;
    private PopupWindow recordPopup;
    /**
     * Tracks the password field's current mode; togglePwdVisibility flips it and updatePwdIcon
     * reads it to choose the visibility icon.
     */
    boolean pwdHidden = true;

    public NpcLoginView(Context context) {
        super(context);
        initView();
    }

    public NpcLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NpcLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by each constructor; the hosting Context must be a LoginActivity for the cast and for
     * the later activity calls.
     */
    public void initView() {
        loginActivity = (LoginActivity) getContext();
        controller = ViewStack.getInstance(loginActivity);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.npc_sdk_include_login, this);
        regEnabled = loginActivity.isLoginFlagSet(0);
        registerText = (TextView) findViewById(R.id.textView_register);
        String regLabel = UrlConfig.getResourceString(loginActivity, "sdk_login_ljzc", "string");
        // The label passes through a SpannableStringBuilder before being set, with no spans added
        // here.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(regLabel);
        Logger2.info("SdkInvoker", "str_reg:" + regLabel);
        registerText.setText(spannableStringBuilder);
        dropdownArea = findViewById(R.id.clickarea_l_dropdown);
        pwdArea = findViewById(R.id.clickarea_l_pwd);
        restPwdArea = findViewById(R.id.clickarea_l_restpwd);
        registerArea = findViewById(R.id.clickarea_l_register);
        nameEditText = findViewById(R.id.editText_verlogin_name);
        pwdEditText = findViewById(R.id.editText_verlogin_pwd);
        loginButton = findViewById(R.id.button_l_enter);
        backIcon = findViewById(R.id.imageView_login_back);
        closeIcon = findViewById(R.id.image_login_close);
        regType = UrlConfig.getResourceString(loginActivity, "reg_type", "string");

        loginButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        dropdownArea.setOnClickListener(this);
        pwdArea.setOnClickListener(this);
        restPwdArea.setOnClickListener(this);
        registerArea.setOnClickListener(this);
        backIcon.setOnClickListener(this);

        userIcon = findViewById(R.id.image_l_user);
        lockIcon = findViewById(R.id.image_l_lock);
        pwdVisibilityIcon = findViewById(R.id.image_l_pwd);
        dropdownIcon = findViewById(R.id.image_l_dropdown);

        if (!regEnabled) {
            // Without registration, the register text and click area are hidden and the login
            // button is lifted by 20 dp, converted to pixels for this device, to close the gap.
            loginButton.setTranslationY(DensityUtils.dpToPx(loginActivity, -20.0F));
            registerText.setVisibility(GONE);
            registerArea.setVisibility(GONE);
        }
        String[] arg = (String[]) SdkManager.getInstance().extras.get("record");
        Logger2.debug("SdkInvoker", "获取userRecord:" + (arg != null ? arg.length : 0));
        // Requiring at least two entries guarantees that arg[0] and arg[1] exist for the prefill
        // check below.
        if (arg != null && arg.length > 1) {
            accountRecords = new ArrayList<>();
            // the record array holds account / password pairs
            for (int i = 0; i + 1 < arg.length; i += 2) {
                // The loop runs only while a full pair remains, so an array of length 5 gives
                // records from indexes 0–1 and 2–3 and drops index 4; each field passes through
                // SdkManager.unescapeField.
                accountRecords.add(new AccountRecord(SdkManager.unescapeField(arg[i]), SdkManager.unescapeField(arg[i + 1])));
            }
            // Only the first pair prefills the form, and only when both of its raw strings are
            // non-empty.
            if (!TextUtils.isEmpty(arg[0]) && !TextUtils.isEmpty(arg[1])) {
                Logger2.debug("SdkInvoker", "初始化账号:" + arg[0]);
                nameEditText.setText(SdkManager.unescapeField(arg[0]));
                pwdEditText.setText(SdkManager.unescapeField(arg[1]));
                // The icons are set by hand because the text watchers are attached after this
                // block, so these setText calls do not trigger them.
                userIcon.setImageResource(R.drawable.username_1_icon);
                lockIcon.setImageResource(R.drawable.lock_circle_open_round);
                dropdownIcon.setImageResource(R.drawable.arrow_down);
                pwdVisibilityIcon.setImageResource(R.drawable.password_invisable_1_icon);
            }
        }

        // Whitespace-only input counts as empty here, so "   " shows the empty-state user and
        // arrow icons.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (nameEditText.getText().toString().trim().length() > 0) {
                    userIcon.setImageResource(R.drawable.username_1_icon);
                    dropdownIcon.setImageResource(R.drawable.arrow_down);
                } else {
                    userIcon.setImageResource(R.drawable.username_2_icon);
                    dropdownIcon.setImageResource(R.drawable.arrow_down_2_icon);
                }
            }
        });
        pwdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text drives both the lock icon and, through updatePwdIcon, the
                // visibility icon.
                String trim = pwdEditText.getText().toString().trim();
                if (trim.length() > 0) {
                    lockIcon.setImageResource(R.drawable.lock_circle_open_round);
                } else {
                    lockIcon.setImageResource(R.drawable.password_2_icon);
                }
                updatePwdIcon(trim);
            }
        });
    }


    /**
     * Setting the text fires the watchers attached in initView, so the icons follow the new
     * values.
     */
    public void fillAccount(String acc, String pwd) {
        nameEditText.setText(acc);
        pwdEditText.setText(pwd);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == dropdownArea.getId()) {
            Log.i("SdkInvoker", "clickArea_down");
            // The popup is anchored under the account field and sized to its current width.
            showRecordPopup(nameEditText, nameEditText.getWidth());

        } else if (vid == pwdArea.getId()) {
            Log.i("SdkInvoker", "clickArea_pwd");
            togglePwdVisibility();
        } else if (vid == restPwdArea.getId()) {
            controller.showView(loginActivity.getResetPwdView());
        } else if (vid == registerArea.getId()) {
            if ("email".equals(regType)) {
                controller.showView(loginActivity.getUserNameRegisterView());
            } else {
                controller.showView(loginActivity.getUserNameRegisterView());
            }
        } else if (vid == loginButton.getId()) {
            doLogin(v);
        } else if (vid == backIcon.getId()) {
            controller.goBack();
        } else if (vid == closeIcon.getId()) {
            // The stack is reset before the activity finishes.
            controller.reset();
            loginActivity.finish();
        }
    }

    /**
     * Switching between the visible-password and password variations changes how the same text is
     * shown; the icon is then refreshed because it depends on both pwdHidden and whether any text
     * is present.
     */
    public void togglePwdVisibility() {
        Log.i("SdkInvoker", "pwdStateType:" + pwdEditText.getInputType());
        if (pwdHidden) {
            pwdHidden = false;
            pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pwdHidden = true;
            pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        updatePwdIcon(pwdEditText.getText().toString());
    }

    /**
     * Picks one of four icons from two inputs, hidden or visible and empty or not after trimming;
     * trim is applied again because togglePwdVisibility passes the untrimmed text.
     */
    public void updatePwdIcon(String trim) {
        if (pwdHidden) {
            if (trim.trim().length() > 0) {
                pwdVisibilityIcon.setImageResource(R.drawable.password_invisable_1_icon);
            } else {
                pwdVisibilityIcon.setImageResource(R.drawable.passwoed_invisable_icon);
            }
        } else {
            if (trim.trim().length() > 0) {
                pwdVisibilityIcon.setImageResource(R.drawable.password_visable_icon);
            } else {
                pwdVisibilityIcon.setImageResource(R.drawable.password_visable_2_icon);
            }
        }
    }

    /* 登录操作 */
    private void doLogin(final View v) {
        Logger2.debug("SdkInvoker", "do login");
        final String username = nameEditText.getText().toString().trim();
        final String password = pwdEditText.getText().toString().trim();
        Logger2.debug("SdkInvoker", username);
        // Both values are trimmed and need at least 6 characters; the account is checked first, so
        // "abc12" with any password shows only the account tip and sends nothing.
        if (username.length() < 6) {
            String temp = UrlConfig.getResourceString(loginActivity, "sdk_tip_login_acc", "string");
            ToastUtils.showToast(loginActivity, temp);
        } else if (password.length() < 6) {
            String temp = UrlConfig.getResourceString(loginActivity, "sdk_tip_login_pwd", "string");
            ToastUtils.showToast(loginActivity, temp);
        } else {
            // Shown before the request and dismissed first thing in onReply, whatever the code.
            loginActivity.show_popwindow(v);

            String[] arg = (String[]) SdkManager.getInstance().extras.get("args");
            // The credentials are passed as name and value pairs along with the "args" extra, and
            // the Runnable below reads them back from SdkInvoker.params by the same names.
            SdkInvoker.initParams(arg, "username", username, "password", password);
            loginActivity.runInBackground(new Runnable() {
                @Override
                public void run() {

                    String appid = SdkInvoker.params.get("appid");
                    String agent = SdkInvoker.params.get("agent");
                    String channel = SdkInvoker.params.get("channel");
                    // These locals shadow the outer ones and come from SdkInvoker.params, so the
                    // request and handleTokenResponse use the values read from params when the
                    // Runnable runs.
                    final String username = SdkInvoker.params.get("username");
                    final String password = SdkInvoker.params.get("password");

                    // The argument order for request 2014 is appid, agent, channel, username,
                    // password.
                    String[] args = new String[]{appid, agent, channel, username, password};
                    RequestManager.getInstance().sendRequest(2014, args, new ReplyCallback() {
                        @Override
                        public void onReply(int flag, int code, Object obj) {
                            loginActivity.dismissPopWindow();
                            if (code == 200) {
                                Logger2.debug("SdkInvoker", "登录成功");
                                // On code 200 the activity receives an array of false, the
                                // account, the password and "normal", plus the reply object cast
                                // to String.
                                loginActivity.handleTokenResponse(new Object[]{false, username, password, "normal"}, (String) obj);
                            } else {
                                // A code of -20 cancels RequestManager before the failure is
                                // passed on; every non-200 code reaches handleLoginResult with
                                // request id 2014.
                                if (code == -20) {
                                    RequestManager.getInstance().cancel();
                                }
                                loginActivity.handleLoginResult(2014, code, (String) obj);
                            }

                        }
                    });
                }
            });

        }
    }

    /**
     * Acts as a toggle: a showing popup is dismissed; otherwise it opens, unless there are no
     * records.
     */
    private void showRecordPopup(final View anchor, int anchorWidth) {
        if (recordPopup != null && recordPopup.isShowing()) {
            recordPopup.dismiss();
        } else {
            if (accountRecords == null || accountRecords.isEmpty()) {
                return;
            }
            if (recordAdapter == null) {
                recordAdapter = new RecordAdapter();
            }
            // The popup and its list are built once, with the layout and ids resolved by name
            // through ResourceIdParser; the width comes from the first call, so widths passed
            // later are not applied.
            if (recordPopup == null) {
                int popupResId = ResourceIdParser.getResourceIdFromName(loginActivity, "R.layout.npc_sdk_pop_record_account");
                View mView = LayoutInflater.from(loginActivity).inflate(popupResId, null);
                int listId = ResourceIdParser.getResourceIdFromName(loginActivity, "R.id.huo_sdk_lv_pw");
                ListView mListV = (ListView) mView.findViewById(listId);
                mListV.setCacheColorHint(0);
                mListV.setAdapter(recordAdapter);
                mListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Dismisses first, then fills both fields from the chosen record, which
                        // fires the watchers and updates the icons.
                        recordPopup.dismiss();
                        AccountRecord record = accountRecords.get(position);
                        nameEditText.setText(record.account);
                        pwdEditText.setText(record.password);
                    }
                });
                // The last argument makes the popup focusable, and a transparent ColorDrawable is
                // set as its background.
                recordPopup = new PopupWindow(mView, anchorWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                recordPopup.setBackgroundDrawable(new ColorDrawable(0));
                recordPopup.setContentView(mView);
            } else {
                // On later opens the rows are refreshed, since deletions may have changed
                // accountRecords.
                recordAdapter.notifyDataSetChanged();
            }
            recordPopup.showAsDropDown(anchor, 0, 0);
        }
    }

    /**
     * Holds one saved account and its password after unescaping.
     */
    class AccountRecord {
        public String account, password;

        public AccountRecord(String account, String pwd) {
            this.account = account;
            this.password = pwd;
        }
    }

    /**
     * Lists accountRecords by position, and uses the position as the item id as well.
     */
    class RecordAdapter extends BaseAdapter {

        private RecordAdapter() {
        }

        @Override
        public int getCount() {
            return accountRecords.size();
        }

        @Override
        public Object getItem(int position) {
            return accountRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates the item layout only when
            // convertView is null.
            if (convertView == null) {
                convertView = LayoutInflater.from(loginActivity).inflate(
                        ResourceIdParser.getResourceIdFromName(loginActivity, "R.layout.npc_sdk_pop_record_account_list_item"),
                        null);
            }
            TextView tvName = (TextView) convertView.findViewById(
                    ResourceIdParser.getResourceIdFromName(loginActivity, "R.id.huo_sdk_tv_username"));
            ImageView ibDel = (ImageView) convertView.findViewById(
                    ResourceIdParser.getResourceIdFromName(loginActivity, "R.id.huo_sdk_iv_delete"));
            // A new listener is attached on each getView call so that it captures the row's
            // current position.
            ibDel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentName = nameEditText.getText().toString().trim();
                    // The comparison runs before removal, because removing shifts later records
                    // down one index; if the deleted account is the one in the form, both fields
                    // are cleared.
                    if (currentName.equals(accountRecords.get(position).account)) {
                        nameEditText.setText("");
                        pwdEditText.setText("");
                    }
                    // The removed record's account is passed to loginActivity.removeRecord, and
                    // the popup closes once the list is empty.
                    loginActivity.removeRecord(accountRecords.remove(position).account);
                    if (accountRecords.isEmpty()) {
                        recordPopup.dismiss();
                    }
                    recordAdapter.notifyDataSetChanged();
                }
            });
            tvName.setText(accountRecords.get(position).account);

            return convertView;
        }
    }


}
