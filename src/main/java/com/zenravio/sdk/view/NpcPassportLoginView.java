/*
 * Shows a one-tap login screen for accounts remembered on the device and logs in with the chosen
 * one. init inflates the layout, wires the click handlers and calls loadAccounts. loadAccounts
 * turns the activity's login map into LoginAccount entries and keeps the map and its "sort" key
 * list as shared state for later saves and removals. The login button dispatches on the account
 * type to one of three background requests: success saves the list with the chosen account first
 * and passes the reply to the activity, while certain failures drop the account. A popup list lets
 * the user switch or delete accounts, and each deletion updates the stored list.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenravio.sdk.ui.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.R;
import unnamed.ViewStack;
import unnamed.CommandListener;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.UrlConfig;
import unnamed.Logger2;
import unnamed.ResourceIdParser;
import unnamed.DensityUtils;
import unnamed.ToastUtils;
import unnamed.ChannelConfig;
import unnamed.ReplyCallback;
import unnamed.RequestManager;

/**
 * Must be created with a LoginActivity as its context, because init casts getContext() to that
 * type and fails with a ClassCastException otherwise.
 */
public class NpcPassportLoginView extends FrameLayout implements View.OnClickListener {

    /**
     * The account the login button acts on. It starts as the first loaded entry, changes when a
     * popup row is picked, and falls back to the first remaining entry, or null, when accounts are
     * removed.
     */
    private LoginAccount selectedAccount = null;
    private LoginActivity activity;
    private ViewStack loginHelper;
    private Button loginButton;
    private ImageView closeImage;
    private ImageView backImage;
    private TextView accountNameText;
    private TextView otherAccountText;
    private ImageView accountIcon;
    /**
     * Live list backing the popup adapter. Both removeAccount and the adapter's delete button
     * change it, so adapter positions always follow its current order.
     */
    private List<LoginAccount> accountList;
    /**
     * Parallel to accountTypes: the icon for a type sits at the same index, found through
     * accountTypeList.indexOf. The normal, isGuest and third types share one icon.
     */
    private int[] iconResIds = new int[]{R.drawable.icon_small_qq, R.drawable
            .icon_small_wx, R.drawable.icon_small_wb, R.drawable.phone, R
            .drawable.icon_lg_oldacc, R.drawable.icon_lg_oldacc, R.drawable
            .icon_lg_oldacc, R.drawable.facebook_logo};
    private String[] accountTypes = new String[]{"QQ", "wx", "wb",
            "mobile", "normal", "isGuest", "third", "fb"};
    /**
     * Filled from accountTypes by loadAccounts. indexOf here is case-sensitive, so an account type
     * must be spelled exactly as in accountTypes; otherwise the index is -1 and the icon array
     * access throws.
     */
    private ArrayList<String> accountTypeList = new ArrayList
            <String>() {{
    }};
    private PopupWindow accountPopup;
    private AccountListAdapter listAdapter;
    /**
     * The activity's login map as loaded. Key "sort" holds the ordered entry keys, and the other
     * keys map to four-field arrays: type, label, identifier, and password or extra value.
     * saveAccounts reads it and removeSortKey rewrites its "sort" value.
     */
    Map<String, String[]> accountMap;
    /**
     * Ordered entry keys. removeSortKey replaces the array and writes it back under "sort", and
     * saveAccounts writes entries in this order.
     */
    String[] sortKeys;

    public NpcPassportLoginView(Context context) {
        super(context);
        init();
    }

    public NpcPassportLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcPassportLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Order matters: the layout must be inflated before findViewById, and loadAccounts runs last
     * because it sets the icon and name views found here.
     */
    public void init() {
        activity = (LoginActivity) getContext();
        loginHelper = ViewStack.getInstance(activity);
        LayoutInflater.from(getContext()).inflate(R.layout
                .npc_sdk_include_passport, this);
        otherAccountText = (TextView) findViewById(R.id
                .text_passport_otheracc);
        backImage = (ImageView) findViewById(R.id.image_passport_back);
        closeImage = (ImageView) findViewById(R.id
                .image_passport_close);
        accountNameText = (TextView) findViewById(R.id
                .text_vlogin_account);
        loginButton = (Button) findViewById(R.id.button_vlogin_login);
        accountIcon = (ImageView) findViewById(R.id
                .image_passport_accicon);
        loginButton.setOnClickListener(this);
        accountNameText.setOnClickListener(this);
        backImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        otherAccountText.setOnClickListener(this);
        loadAccounts();
    }

    /**
     * Each call appends all eight types to accountTypeList again; duplicates leave indexOf results
     * unchanged because it returns the first match. Entries are built in sort-key order, so the
     * first kept key becomes the default selection.
     */
    public void loadAccounts() {
        for (int i = 0; i < accountTypes.length; i++) {
            accountTypeList.add(accountTypes[i]);
        }
        accountList = new ArrayList<LoginAccount>();
        Map<String, String[]> entries = activity.buildLoginMap();
        this.accountMap = entries;
        String[] sortKeys = entries.get("sort");
        this.sortKeys = sortKeys;
        String sdkName = UrlConfig.getResourceString(activity,
                "sdk_name", "string");
        for (int i = 0; i < sortKeys.length; i++) {
            String[] fields = entries.get(sortKeys[i]);
            String name = fields[1];
            // Third-party entries belong to one channel: fields[1] holds a channel code, and the
            // entry is skipped unless it matches ChannelConfig.channelCode, ignoring case.
            if (fields[0].equalsIgnoreCase("third")) {
                if (!fields[1].equalsIgnoreCase(ChannelConfig.channelCode)) {
                    continue;
                }
                // Third-party accounts are labelled with the SDK name and the last six characters of the id
                String token = fields[2];
                // An identifier shorter than six characters is used whole, and a null one leaves
                // the label as fields[1]. Example: identifier "ab12345678" gives the sdk name
                // followed by "345678".
                if (token != null) {
                    if (token.length() >= 6) {
                        token = token.substring(token.length() - 6);
                    }
                    name = sdkName + token;
                }
            }
            Logger2.info("SdkInvoker", "-----------:" + fields[0] + ","
                    + fields[1]);
            // fields[3] becomes the account's extra value, and the whole array is kept so login
            // and save can reach every field.
            accountList.add(new LoginAccount(fields[0], name,
                    fields[3], fields));
        }
        // With no usable accounts nothing is selected and the views keep their layout defaults;
        // doLogin then only shows a message.
        if (accountList.size() > 0) {
            selectedAccount = accountList.get(0);
            accountIcon
                    .setImageResource(iconResIds[accountTypeList
                            .indexOf(selectedAccount.type)]);
            accountNameText.setText(selectedAccount.displayName);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Views are matched by id. Close and back act the same way, resetting loginHelper before
     * finishing the activity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == otherAccountText.getId()) {
            loginHelper.showView(activity.getQuickLoginView());
            activity.trackEvent("passport_other");
        } else if (v.getId() == accountNameText.getId()) {
            // The popup width is 260dp converted to pixels for this screen.
            showAccountPopup(accountNameText, DensityUtils.dpToPx
                    (activity, 260.0F));
        } else if (v.getId() == closeImage.getId()) {
            loginHelper.reset();
            activity.finish();
        } else if (v.getId() == backImage.getId()) {
            loginHelper.reset();
            activity.finish();
        } else if (v.getId() == loginButton.getId()) {
            doLogin(v);
        }
    }

    /**
     * Dispatches on fields[0] with a case-sensitive switch, and all three handlers get a null
     * callback. A type outside the listed cases is still tracked as "passport" but starts no
     * request.
     */
    public void doLogin(View v) {
        if (selectedAccount == null) {
            activity.showMessage(activity.getString(R.string
                    .sdk_use_ohter_acc));
        } else {
            activity.trackEvent("passport");
            String[] fields = selectedAccount.fields;
            Logger2.info("SdkInvoker", "do_login:" + fields[0] + ","
                    + fields[1]);
            String type = fields[0];
            switch (type) {
                case "normal":
                case "mobile":
                    doNormalLogin(v, fields, null);
                    break;
                case "isGuest":
                    doGuestLogin(v, fields, null);
                    break;
                case "QQ":
                case "wx":
                case "wb":
                case "third":
                case "fb":
                    doPassportLogin(v, fields, null);
                    break;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.debug("SdkInvoker", "onDetachedFromWindow:");
    }

    /**
     * Works as a toggle: a visible popup is dismissed; otherwise the popup is built on first use
     * and shown below the anchor. With a null or empty account list nothing is shown.
     */
    private void showAccountPopup(View view, int width) {
        int height;
        if (this.accountPopup == null || !this.accountPopup
                .isShowing()) {
            if (this.accountList == null || this.accountList
                    .isEmpty()) {
                return;
            }
            if (this.listAdapter == null) {
                this.listAdapter = new AccountListAdapter();
            }
            if (this.accountPopup == null) {
                View dropDownView = LayoutInflater.from(this.activity)
                        .inflate(ResourceIdParser
                                .getResourceIdFromName(this.activity,
                                        "R.layout" +
                                                ".npc_sdk_pop_record_passport"), null);
                ListView listView = (ListView) dropDownView.findViewById
                        (ResourceIdParser.getResourceIdFromName
                                (this.activity, "R.id" +
                                        ".listview_passport_pw"));
                listView.setCacheColorHint(0);
                listView.setVerticalScrollBarEnabled(false);
                listView.setAdapter(this.listAdapter);
                // Measure one row to size the list for at most four entries
                View listItem = this.listAdapter.getView(0, null, listView);
                // measure(0, 0) passes two unspecified measure specs, so the row takes its natural
                // height.
                listItem.measure(0, 0);
                height = listItem.getMeasuredHeight() + listView
                        .getDividerHeight();
                // Example: rows of 100px with a 2px divider give 102px per row. Six accounts are
                // capped at four rows, 408px, while two accounts give 204px. The height is set
                // only when the popup is first built and is not recomputed on later openings.
                int maxCount = 4;
                if (this.accountList.size() < 4) {
                    maxCount = this.accountList.size();
                }
                height *= maxCount;
                Log.d("SdkInvoker", "showUserList: totalHei:" + height + "," +
                        listView.getLayoutParams().height);
                listView.getLayoutParams().height = height;
                // Picking a row dismisses the popup, selects that position in accountList and
                // refreshes the icon and name.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View
                            view, int position, long id) {
                        NpcPassportLoginView.this.accountPopup.dismiss();
                        NpcPassportLoginView.this.selectedAccount =
                                (LoginAccount) NpcPassportLoginView
                                        .this.accountList
                                        .get(position);
                        NpcPassportLoginView.this.refreshSelectedView();
                    }
                });
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for the height, and true makes the
                // popup focusable so it receives touch and key input.
                this.accountPopup = new PopupWindow(dropDownView, width,
                        -2, true);
                // A transparent ColorDrawable gives the popup a background without drawing
                // anything.
                this.accountPopup.setBackgroundDrawable(new ColorDrawable(0));
                this.accountPopup.setContentView(dropDownView);
            } else {
                // When the popup is reused, the adapter reloads from the current accountList so
                // deletions show.
                this.listAdapter.notifyDataSetChanged();
            }
            // The same 8dp offset is used for both x and y.
            int offset = DensityUtils.dpToPx(this.activity, 8.0F);
            this.accountPopup.showAsDropDown(view, offset, offset);
        } else {
            this.accountPopup.dismiss();
        }
    }

    /**
     * Posts the update through runOnMainThread because it is reached from network reply paths as
     * well as from the UI. The selection is read when the runnable runs, not when it is posted.
     * When the selection is cleared, only the name is blanked and the icon keeps its last image.
     */
    public void refreshSelectedView() {
        activity.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (selectedAccount != null) {
                    accountIcon.setImageResource(iconResIds[accountTypeList.indexOf(selectedAccount.type)]);
                    accountNameText.setText(selectedAccount.displayName);
                } else {
                    accountNameText.setText("");
                }
            }
        });
    }

    /**
     * Used by failed login replies. It removes the account, selects the first remaining one or
     * none, and persists through onAccountRemoved. When no account is left, it also dismisses the
     * popup and moves to the quick login view.
     */
    public void removeAccount(LoginAccount account) {
        this.accountList.remove(account);
        if (this.accountList.size() > 0) {
            this.selectedAccount = (LoginAccount) this.accountList.get(0);
            refreshSelectedView();
        } else {
            this.selectedAccount = null;
            refreshSelectedView();
        }
        // The adapter exists only after the popup has been opened once.
        if (this.listAdapter != null) {
            this.listAdapter.notifyDataSetChanged();
        }
        onAccountRemoved(account);
        if (this.accountList.isEmpty()) {
            if (this.accountPopup != null) {
                this.accountPopup.dismiss();
            }
            if (this.accountList.size() == 0) {
                this.loginHelper.showView(this.activity.getQuickLoginView());
            }
        }
    }

    /**
     * Drops the account's sort key, clears records for its type, then saves. Both callers update
     * the selection first, so the removed account is written first only if it is still selected.
     */
    public void onAccountRemoved(LoginAccount account) {
        removeSortKey(account.fields);
        String type = account.type;
        if ("normal".equalsIgnoreCase(type)) {
            this.activity.removeRecord(account.displayName);
        } else if ("mobile".equalsIgnoreCase(type)) {
            // The stored verify-login value is a comma-separated list whose third element is
            // compared with the account's label, ignoring case. A match clears the verify account
            // and resets verifyRcodes to an empty array; fewer than three parts leave both
            // untouched.
            String[] vals = SdkManager.getInstance().getStoredValue
                    ("sql_sdk_verifyloginaccount").split(",");
            if (vals.length >= 3 && account.fields[1].equalsIgnoreCase
                    (vals[2])) {
                SdkManager.getInstance().clearVerifyAccount();
                this.activity.verifyRcodes = new String[0];
            }
        }
        saveAccounts();
    }

    /**
     * Sends request 2015 with app id, agent, channel, username and password. The last two are
     * fields[2] and fields[3], read back from SdkInvoker.params after initParams has loaded them,
     * so initParams must run before the background task. On success the list is saved and the
     * reply goes to handleTokenResponse, tagged with the account type.
     */
    public void doPassportLogin(View view, String[] fields, final
    CommandListener callback) {
        Logger2.debug("SdkInvoker", "do_passportLogin");
        final String type = fields[0];
        String displayName = fields[1];
        String username = fields[2];
        String password = fields[3];
        // A null view skips the waiting popup, but dismissPopWindow still runs in the reply.
        if (view != null) {
            this.activity.show_popwindow(view);
        }
        SdkInvoker.initParams((String[]) SdkManager.getInstance()
                .extras.get("args"), "username", username, "password",
                password);
        activity.runInBackground(new Runnable() {
            @Override
            public void run() {
                Object[] obj = new String[]{SdkInvoker.params
                        .get("appid"), SdkInvoker.params.get("agent"),
                        SdkInvoker.params.get("channel"), SdkInvoker
                        .params.get("username"), SdkInvoker.params
                        .get("password")};
                RequestManager requestManager = RequestManager
                        .getInstance();
                requestManager.sendRequest(2015, obj,
                        new ReplyCallback() {
                            @Override
                            public void onReply(int i, int i1, Object
                                    obj) {
                                NpcPassportLoginView.this.activity
                                        .dismissPopWindow();
                                // Only status 200 counts as success.
                                if (i1 == 200) {
                                    Logger2.debug("SdkInvoker", "登录成功");
                                    NpcPassportLoginView.this
                                            .saveAccounts();
                                    NpcPassportLoginView.this.activity
                                            .handleTokenResponse(new
                                                    Object[]
                                                    {Boolean.valueOf
                                                            (true),
                                                            null,
                                                            null,
                                                            type},
                                                    (String) obj);
                                } else {
                                    // Status -20 cancels pending requests and keeps the account.
                                    // Any other failure with a reply body removes the currently
                                    // selected account, not one looked up from fields.
                                    if (i1 == -20) {
                                        RequestManager
                                                .getInstance()
                                                .cancel();
                                    } else if (obj != null) {
                                        NpcPassportLoginView.this
                                                .removeAccount
                                                        (NpcPassportLoginView.this.selectedAccount);
                                    }
                                    // handleLoginResult runs for every failure, and then the
                                    // callback, if given, receives "1" on the main thread.
                                    NpcPassportLoginView.this.activity
                                            .handleLoginResult(i,
                                                    i1, (String)
                                                            obj);
                                    NpcPassportLoginView.this.activity
                                            .runOnMainThread(new
                                                    Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (callback != null) {
                                                                callback
                                                                        .onCommand
                                                                                ("1"
                                                                                        , null);
                                                            }
                                                        }
                                                    });
                                }
                            }
                        });
            }
        });
    }

    /**
     * Same flow as doPassportLogin but with request 2014, used for normal and mobile accounts.
     * Here the callback is notified before the failure is examined.
     */
    public void doNormalLogin(View view, String[] fields, final
    CommandListener callback) {
        Logger2.debug("SdkInvoker", "do_normalLogin");
        final String type = fields[0];
        final String displayName = fields[1];
        final String username = fields[2];
        final String password = fields[3];
        Logger2.debug("SdkInvoker", username);
        if (view != null) {
            this.activity.show_popwindow(view);
        }
        SdkInvoker.initParams((String[]) SdkManager.getInstance()
                .extras.get("args"), "username", username, "password",
                password);
        this.activity.runInBackground(new Runnable() {
            @Override
            public void run() {
                String appId = SdkInvoker.params.get("appid");
                String agent = SdkInvoker.params.get("agent");
                String channelId = SdkInvoker.params.get("channel");
                String userName = SdkInvoker.params.get("username");
                String passWord = SdkInvoker.params.get("password");
                Object[] array = new String[]{appId, agent, channelId,
                        userName, passWord};
                RequestManager requestManager = RequestManager
                        .getInstance();
                requestManager.sendRequest(2014, array,
                        new ReplyCallback() {
                            @Override
                            public void onReply(int i, int i1, Object
                                    obj) {
                                NpcPassportLoginView.this.activity
                                        .dismissPopWindow();
                                Object[] loginInfo = null;
                                if (i1 == 200) {
                                    Logger2.debug("SdkInvoker", "登录成功");
                                    NpcPassportLoginView.this
                                            .saveAccounts();
                                    // Mobile accounts are reported as "isVerifyLogin" with their
                                    // label appended, and other types as "normal". Both carry the
                                    // username and password read back from SdkInvoker.params.
                                    loginInfo =
                                            "mobile".equalsIgnoreCase(type) ? new Object[]{false, userName,
                                                    passWord, "isVerifyLogin", displayName}:new Object[]{false,
                                                    userName, passWord, "normal"};
                                    NpcPassportLoginView.this.activity
                                            .handleTokenResponse(loginInfo,
                                                    (String) obj);
                                } else {
                                    NpcPassportLoginView.this.activity
                                            .runOnMainThread(new
                                                    Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (callback != null) {
                                                                callback
                                                                        .onCommand
                                                                                ("1"
                                                                                        , null);
                                                            }
                                                        }
                                                    });
                                    if (i1 == -20) {
                                        RequestManager
                                                .getInstance()
                                                .cancel();
                                    } else if (obj != null) {
                                        // The reply body is parsed as JSON. Only a "msg"
                                        // containing one of the two matched phrases shows a
                                        // message and removes the selected account. A body that is
                                        // not JSON or lacks "msg" is logged, and the account is
                                        // kept.
                                        try {
                                            JSONObject json = new
                                                    JSONObject(
                                                    (String) obj);
                                            String message = json
                                                    .getString
                                                            ("msg");
                                            if (message.contains
                                                    ("pw error")) {
                                                NpcPassportLoginView.this.activity
                                                        .showMessage
                                                                ("密码错误");
                                                NpcPassportLoginView.this
                                                        .removeAccount
                                                                (NpcPassportLoginView.this.selectedAccount);
                                            } else if (message
                                                    .contains
                                                            ("The " +
                                                                    "account" +
                                                                    " " +
                                                                    "does not exist")) {
                                                NpcPassportLoginView.this.activity
                                                        .showMessage
                                                                ("账号不存在");
                                                NpcPassportLoginView.this
                                                        .removeAccount
                                                                (NpcPassportLoginView.this.selectedAccount);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Reached on every failure, timeouts included.
                                    NpcPassportLoginView.this.activity
                                            .handleLoginResult(i,
                                                    i1, (String)
                                                            obj);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Logs in a guest account with request 2010, sending app id, agent, channel and the stored
     * token from fields[2]. initParams gets no credentials here, and it runs inside the background
     * task. fields is captured by that task, so it must not be reassigned.
     */
    public void doGuestLogin(View view, String[] fields, final
    CommandListener callback) {
        Log.i("SdkInvoker", "do_guestLogin");
        this.activity.show_popwindow(view);
        this.activity.runInBackground(new Runnable() {
            @Override
            public void run() {
                SdkInvoker.initParams((String[]) SdkManager.getInstance
                        ().extras.get("args"));
                String appId = SdkInvoker.params.get("appid");
                String agent = SdkInvoker.params.get("agent");
                String channelId = SdkInvoker.params.get("channel");
                final String token = fields[2];
                RequestManager requestManager = RequestManager
                        .getInstance();
                requestManager.sendRequest(2010,
                        new Object[]{appId, agent, channelId, token},
                        new ReplyCallback() {
                            @Override
                            public void onReply(int i, int i2, Object
                                    obj) {
                                NpcPassportLoginView.this.activity
                                        .dismissPopWindow();
                                String errMsg = null;
                                if (i2 == 200) {
                                    NpcPassportLoginView.this
                                            .saveAccounts();
                                    ChannelConfig.loginSource =
                                            "passport_guest";
                                    // The same token that was sent becomes the second element of
                                    // the login info.
                                    NpcPassportLoginView.this.activity
                                            .handleTokenResponse(new
                                                    Object[]
                                                    {Boolean.valueOf
                                                            (true),
                                                            token,
                                                            null,
                                                            "isGuest"},
                                                    (String) obj);
                                } else {
                                    NpcPassportLoginView.this.activity
                                            .runOnMainThread(new
                                                    Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (callback != null) {
                                                                callback
                                                                        .onCommand
                                                                                ("1"
                                                                                        , null);
                                                            }
                                                        }
                                                    });
                                    // A timeout keeps the account, cancels pending requests and
                                    // shows a toast, but skips handleLoginResult. Any other
                                    // failure removes the selected account and reports the result.
                                    if (i2 == -20) {
                                        errMsg = "请求超时，请稍后再试";
                                        RequestManager
                                                .getInstance()
                                                .cancel();
                                    } else {
                                        NpcPassportLoginView.this
                                                .removeAccount
                                                        (NpcPassportLoginView.this.selectedAccount);
                                        NpcPassportLoginView.this.activity
                                                .handleLoginResult(i,
                                                        i2, (String)
                                                                obj);
                                    }
                                    // errMsg is set only on timeout. It is copied into a final
                                    // local so the runnable can capture it.
                                    if (errMsg != null) {
                                        final String msg = errMsg;
                                        NpcPassportLoginView.this.activity
                                                .runOnMainThread(new
                                                        Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ToastUtils.showToastWithDuration(NpcPassportLoginView.this.activity,
                                                                        "" + msg, 0);
                                                            }
                                                        });
                                    }
                                }
                            }
                        });
            }
        });
    }

    public void saveAccounts() {
        // The selected account is written first, then every other stored account
        StringBuffer sb = new StringBuffer();
        // Holds the selected account's fields[2]. The loop below uses it to skip that account's
        // map entry so it is not written twice.
        String type = null;
        if (this.selectedAccount != null) {
            String[] fields = this.selectedAccount.fields;
            // An account with skipSave set is neither written first nor used as a filter, so its
            // map entry is written in sort order instead.
            if (!this.selectedAccount.skipSave) {
                type = fields[2];
                // Ends with a trailing comma so the next entry can follow without a separator; if
                // no other entry is written, the comma stays at the end.
                sb.append(SdkManager.escapeField(fields[0]) + "," + SdkManager.escapeField(fields[1]) + ","
                        + SdkManager.escapeField(fields[2]) + "," + SdkManager.escapeField(fields[3]) + ",");
            }
        }
        // Set once the loop writes its first entry; from then on each entry is preceded by a
        // comma.
        boolean first = false;
        for (int i = 0; i < this.sortKeys.length; i++) {
            String[] fields = this.accountMap.get(this.sortKeys[i]);
            // Keys with no map entry are skipped, as is any entry whose fields[2] equals the
            // selected account's, ignoring case. Example: selected identifier "bob" and sort keys
            // "bob,ann" produce bob's four fields, a comma, then ann's four fields.
            if (!(fields == null || (type != null && type
                    .equalsIgnoreCase(fields[2])))) {
                if (first) {
                    sb.append(",");
                }
                sb.append(SdkManager.escapeField(fields[0]) + "," + SdkManager.escapeField(fields[1]) + ","
                        + SdkManager.escapeField(fields[2]) + "," + SdkManager.escapeField(fields[3]));
                first = true;
            }
        }
        // The whole list replaces the value stored under "sql_sdk_passport".
        SdkManager.getInstance().putStoredValue
                ("sql_sdk_passport", sb.toString());
    }

    /**
     * Rebuilds sortKeys without any key equal to the account's fields[2], ignoring case, so keys
     * are expected to match that field. The entry itself stays in accountMap but is no longer
     * reached through "sort".
     */
    public void removeSortKey(String[] fields) {
        String type = fields[0];
        String displayName = fields[1];
        String toRemove = fields[2];
        // Third-party accounts keep their sort entry
        if (!type.equalsIgnoreCase("third")) {
            StringBuffer sb = new StringBuffer();
            boolean first = false;
            for (String key : this.sortKeys) {
                if (!key.equalsIgnoreCase(toRemove)) {
                    if (first) {
                        sb.append(",");
                    }
                    sb.append(key);
                    first = true;
                }
            }
            // The new array replaces both the field and the map's "sort" value, keeping the two in
            // step for saveAccounts.
            this.sortKeys = sb.toString().split(",");
            this.accountMap.put("sort", this.sortKeys);
        }
    }

    /**
     * One remembered account: type is fields[0], displayName is the label shown, and fields is the
     * full stored array reused for login and saving. As an inner class it needs the enclosing
     * view's activity.
     */
    public class LoginAccount {
        public String[] fields;
        public String displayName;
        public boolean skipSave = false;
        public String type;
        public String extra;


        public LoginAccount(String type, String displayName,
                            String extra, String[] fields) {
            this.type = type;
            this.displayName = displayName;
            this.extra = extra;
            this.fields = fields;
            // Guest labels become the localized Guest string plus the last six characters of the
            // given name; names shorter than six are kept as given. Example: "guest987654321" ends
            // in "654321".
            if (this.type.equalsIgnoreCase("isGuest") && displayName
                    .length() >= 6) {
                this.displayName = NpcPassportLoginView.this.activity
                        .getString(R.string.Guest) + displayName
                        .substring(displayName.length() - 6);
            }
        }
    }

    /**
     * Reads straight from accountList, so the popup shows whatever the list holds after
     * notifyDataSetChanged. Item ids are simply positions.
     */
    class AccountListAdapter extends BaseAdapter {
        private AccountListAdapter() {
        }

        @Override
        public int getCount() {
            return NpcPassportLoginView.this.accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return NpcPassportLoginView.this.accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup
                parent) {
            // A recycled row is reused, but its child views are looked up by resource name on
            // every call.
            if (convertView == null) {
                convertView = LayoutInflater.from
                        (NpcPassportLoginView.this.activity).inflate
                        (ResourceIdParser
                                .getResourceIdFromName
                                        (NpcPassportLoginView.this.activity, "R.layout.npc_sdk_pop_record_passport_list_item"), null);
            }
            View nickName = convertView.findViewById
                    (ResourceIdParser.getResourceIdFromName
                            (NpcPassportLoginView.this.activity, "R.id.passport_sdk_nickname"));
            ImageView delete = (ImageView) convertView.findViewById
                    (ResourceIdParser.getResourceIdFromName
                            (NpcPassportLoginView.this.activity, "R.id.pop_passport_delete"));
            ImageView type = (ImageView) convertView.findViewById
                    (ResourceIdParser.getResourceIdFromName
                            (NpcPassportLoginView.this.activity, "R.id.pop_passport_icon"));
            String accType = ((LoginAccount) NpcPassportLoginView
                    .this.accountList.get(position)).type;
            // Uses the same case-sensitive type-to-icon lookup as the main account icon.
            type.setImageResource(NpcPassportLoginView.this.iconResIds[NpcPassportLoginView.this.accountTypeList.indexOf(accType)]);
            // The click removes the row by the position captured when it was bound.
            // notifyDataSetChanged afterwards rebinds the rows, so positions match the shorter
            // list.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginAccount removed = (LoginAccount)
                            NpcPassportLoginView.this.accountList
                                    .remove
                                            (position);
                    // Unlike removeAccount, the selection changes only if the deleted account was
                    // selected, and an emptied list dismisses the popup without switching views.
                    if (NpcPassportLoginView.this.selectedAccount ==
                            removed && NpcPassportLoginView.this
                            .accountList.size() > 0) {
                        NpcPassportLoginView.this.selectedAccount =
                                (LoginAccount) NpcPassportLoginView
                                        .this.accountList.get(0);
                        NpcPassportLoginView.this
                                .refreshSelectedView();
                    } else if (NpcPassportLoginView.this.selectedAccount
                            == removed) {
                        NpcPassportLoginView.this.selectedAccount = null;
                        NpcPassportLoginView.this
                                .refreshSelectedView();
                    }
                    // Runs after the selection update, so the save writes the new selection first.
                    NpcPassportLoginView.this.onAccountRemoved
                            (removed);
                    if (NpcPassportLoginView.this.accountList
                            .isEmpty()) {
                        NpcPassportLoginView.this.accountPopup
                                .dismiss();
                    }
                    NpcPassportLoginView.this.listAdapter
                            .notifyDataSetChanged();
                }
            });
            ((TextView) nickName).setText(((LoginAccount)
                    NpcPassportLoginView.this.accountList.get
                            (position)).displayName);
            return convertView;
        }
    }
}
