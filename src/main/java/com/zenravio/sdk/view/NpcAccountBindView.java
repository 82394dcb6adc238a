/*
 * Runs the bind-account form inside an AccountBindActivity. initView inflates the layout and
 * routes clicks to onClick, which dispatches to requestCode, submitBind or closing. Both requests
 * first validate the address with readAddress, rebuild launch parameters from SdkManager's extras,
 * show the activity's pop-up window and send through RequestManager. Each reply dismisses the
 * window, lets the activity vet the status, then parses the JSON result. accountType picks phone
 * or e-mail handling throughout and defaults to phone.
 */
package com.zenravio.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.sdk.ui.AccountBindActivity;

import org.json.JSONObject;

import unnamed.InputValidator;
import unnamed.R;
import unnamed.ReplyCallback;
import unnamed.RequestManager;
import unnamed.SdkInvoker;
import unnamed.SdkManager;

/**
 * Form that binds a phone number (or an e-mail address when the account type is "email") to the
 * logged-in account: 4000 (5000) asks for a code, 2020 (2023) binds with that code. The hosting
 * context must be an AccountBindActivity.
 */
public class NpcAccountBindView extends FrameLayout implements View.OnClickListener {
    private AccountBindActivity activity;
    /**
     * Compared case-insensitively with "email"; any other value, the default included, takes the
     * phone path.
     */
    String accountType = "phone";
    EditText addressEdit;
    EditText codeEdit;
    View codeClickArea;
    TextView getCodeText;
    Button submitButton;
    ImageView closeIcon;

    public NpcAccountBindView(Context context) {
        super(context);
        initView();
    }

    public NpcAccountBindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NpcAccountBindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        // The cast runs in every constructor, so inflating this view with any context other than
        // an AccountBindActivity throws ClassCastException.
        activity = (AccountBindActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_account_bind, this);
        addressEdit = (EditText) findViewById(R.id.editText_bind_phone);
        codeEdit = (EditText) findViewById(R.id.editText_bind_code);
        codeClickArea = findViewById(R.id.clickarea_bind_code);
        getCodeText = (TextView) findViewById(R.id.textView_bind_getCode);
        submitButton = (Button) findViewById(R.id.button_bind_submit);
        closeIcon = (ImageView) findViewById(R.id.image_bind_close);
        codeClickArea.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
    }

    /**
     * Only the e-mail case touches the field, raising its length limit to 60 characters and
     * changing its hint. Other types leave the inflated settings as they are.
     */
    public void setAccountType(String type) {
        accountType = type;
        if (isEmail()) {
            addressEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
            addressEdit.setHint("邮箱地址");
        }
    }

    boolean isEmail() {
        return "email".equalsIgnoreCase(accountType);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == codeClickArea.getId()) {
            requestCode(v);
        } else if (v.getId() == submitButton.getId()) {
            submitBind(v);
        } else if (v.getId() == closeIcon.getId()) {
            activity.finish();
        }
    }

    /** Checks the address field; shows the screen's message and returns null when it is wrong. */
    private String readAddress() {
        String address = addressEdit.getText().toString().trim();
        if (isEmail() ? !InputValidator.isEmail(address) : !InputValidator.isPhoneNumber(address)) {
            activity.showToast(isEmail() ? "请输入正确的邮箱地址" : "请输入正确的手机号");
            return null;
        }
        return address;
    }

    public void requestCode(View v) {
        String address = readAddress();
        if (address == null) {
            return;
        }
        // Parameters are re-read from the launch arguments on each request, so SdkManager's extras
        // must already hold a String array under "args".
        SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
        String appid = SdkInvoker.params.get("appid");
        String agent = SdkInvoker.params.get("agent");
        String channel = SdkInvoker.params.get("channel");
        String model = SdkInvoker.params.get("model");
        Object[] params;
        int msg;
        // The two requests order their arguments differently. The trailing number equals the
        // message id that submitBind later sends for the same account type.
        if (isEmail()) {
            msg = 5000;
            params = new Object[]{appid, model, SdkInvoker.params.get("deviceid"), agent, channel, address, 2023, "bind"};
        } else {
            msg = 4000;
            params = new Object[]{appid, agent, channel, model, address, 2020};
        }
        // Shown before sending and dismissed first in the reply, so the pop-up closes whatever the
        // outcome.
        activity.show_popwindow(v);
        RequestManager.getInstance((Activity) null).send(msg, params, new ReplyCallback() {
            @Override
            public void onReply(int msgType, int status, Object result) {
                activity.dismissPopwindow();
                // A false answer ends handling here, with no toast from this view.
                if (!activity.handleErrorCode(status)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) result);
                    // Shows the server's msg field, or the fixed confirmation when that field is
                    // absent. A result that is not JSON only prints a stack trace.
                    activity.showToast(json.optString("msg", "验证码已发送"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void submitBind(View v) {
        final String address = readAddress();
        if (address == null) {
            return;
        }
        String code = codeEdit.getText().toString().trim();
        // Only emptiness is checked; the code's length and characters go to the server unchanged.
        if (code.length() == 0) {
            activity.showToast("验证码不能为空");
            return;
        }
        // Needs a logged-in session: the uid is read from this account, and a null account throws
        // before the pop-up is shown.
        final JSONObject account = SdkManager.getInstance().session.account;
        SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
        Object[] params = {SdkInvoker.params.get("appid"), SdkInvoker.params.get("agent"),
                SdkInvoker.params.get("channel"), address, account.optString("uid"), code};
        activity.show_popwindow(v);
        RequestManager.getInstance((Activity) null).send(isEmail() ? 2023 : 2020, params, new ReplyCallback() {
            @Override
            public void onReply(int msgType, int status, Object result) {
                activity.dismissPopwindow();
                if (!activity.handleErrorCode(status)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) result);
                    // Any code other than 200 shows the server message or the failure text and
                    // keeps the form open. A missing code throws and is only printed.
                    if (json.getInt("code") != 200) {
                        activity.showToast(json.optString("msg", "绑定失败"));
                        return;
                    }
                    // Only a phone bind updates the cached account, setting isBindMobile and the
                    // bound number; an e-mail bind changes nothing locally.
                    if (!isEmail()) {
                        account.put("isBindMobile", true);
                        account.put("bindMobile", address);
                    }
                    activity.showToast("绑定成功");
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
