/*
 * Builds the change-password form of a ModPwdActivity: an account field holding a phone number or
 * email address, a verification-code field and a new-password field, plus back, close, get-code
 * and submit controls. Text watchers copy each field into phone, verifyCode and password, then
 * re-evaluate whether submit is enabled. Getting a code sends one request through the shared
 * RequestManager; a status-200 reply starts a 60-step countdown on a Handler, and new code
 * requests are ignored until it runs out. Submitting chains two requests: the first checks the
 * code and returns an attach value, and the second sends that value with the new password. On
 * success the activity finishes. setArgs must run after construction to supply the channel, appId
 * and token that every request carries.
 */
package com.zenravio.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravio.sdk.ui.ModPwdActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.R;
import unnamed.SdkManager;
import unnamed.Logger2;
import unnamed.InputValidator;
import unnamed.ToastUtils;
import unnamed.ReplyCallback;
import unnamed.RequestManager;

public class NpcModPwdView extends FrameLayout
  implements View.OnClickListener
{
  /**
   * Taken from the context in initView and used for popups, toasts, main-thread posts and
   * finishing.
   */
  private ModPwdActivity activity;
  /**
   * accountType, appId, deviceId, userId, channel and token stay null until setArgs runs, and
   * requests read them when they are sent.
   */
  public String accountType;
  public String appId;
  public String deviceId;
  TextView getCodeText;
  public String userId;
  ImageView phoneIcon;
  RequestManager requester;
  public String channel;
  EditText pwdEdit;
  public String token;
  ImageView lockIcon;
  EditText phoneEdit;
  Button submitButton;
  /**
   * These three mirror the edit fields and are written only by the watchers. Starting them as
   * empty strings lets refreshSubmitState call length() before any typing. For email accounts
   * phone holds the address.
   */
  String phone = "";
  String verifyCode = "";
  String password = "";
  EditText codeEdit;

  View codeClickArea;
  ImageView codeIcon;
  /**
   * Seconds left before another code can be requested. Any value above zero blocks onGetCodeClick
   * and both code-request methods.
   */
  int countdown = 0;
  /**
   * The no-argument constructor binds to the Looper of the thread that built the view, so ticks
   * posted from a reply callback still run on that thread.
   */
  Handler handler = new Handler();

  // 验证码倒计时
  Runnable countdownTask = new Runnable()
  {
    @Override
    public void run()
    {
      // Trace from countdown = 60: the first run, posted at once, shows 59S, and each run a second
      // later shows one less. The run that reaches 0 restores the label without reposting, so the
      // label counts for about 59 seconds.
      countdown -= 1; // 倒计时
      if (countdown > 0)
      {
        // The format string is just the number followed by S and has no specifiers, so the label
        // reads, for example, 30S.
        getCodeText.setText(String.format(countdown + "S", "" + countdown)); // 更新倒计时文本
        handler.postDelayed(this, 1000L); // 每隔1秒
      } else {

        countdown = 0;
        getCodeText.setText("获取验证码");// 恢复文本
      }
    }
  };

  ImageView backIcon;
  ImageView closeIcon;
  /**
   * Set only by refreshSubmitState and read first by both submit handlers, so it matches the
   * button's look.
   */
  boolean submitEnabled = false;

  public NpcModPwdView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    initView();
  }

  public NpcModPwdView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    initView();
  }

  public NpcModPwdView(Context paramContext) {
    super(paramContext);
    initView();
  }

  public void initView()
  {
    // Throws ClassCastException unless the view is hosted in a ModPwdActivity.
    this.activity = ((ModPwdActivity)getContext());

    LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_inlude_mod_password, this);

    this.codeClickArea = findViewById(R.id.clickarea_mod_code);
    this.phoneIcon = ((ImageView)findViewById(R.id.image_mod_phone));
    this.codeIcon = ((ImageView)findViewById(R.id.image_mod_code));
    this.lockIcon = ((ImageView)findViewById(R.id.image_mod_lock));
    this.phoneEdit = ((EditText)findViewById(R.id.editText_mod_phone));
    this.codeEdit = ((EditText)findViewById(R.id.editText_mod_code));
    this.pwdEdit = ((EditText)findViewById(R.id.editText_mod_pwd));
    this.getCodeText = ((TextView)findViewById(R.id.textView_mod_getCode));
    this.submitButton = ((Button)findViewById(R.id.button_mod_submit));
    this.closeIcon = ((ImageView)findViewById(R.id.image_mod_close));
    this.backIcon = ((ImageView)findViewById(R.id.image_mod_back));

    this.closeIcon.setOnClickListener(this);
    this.backIcon.setOnClickListener(this);
    // With all three strings still empty, the final refreshSubmitState call replaces this with the
    // v2 disabled drawable, so the button starts disabled.
    this.submitButton.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
    this.submitButton.setTextColor(Color.parseColor("#FDFDFD"));
    // Each field gets its own watcher, and the watcher tells the fields apart by view id.
    addInputWatcher(this.phoneEdit);
    addInputWatcher(this.codeEdit);
    addInputWatcher(this.pwdEdit);
    this.codeClickArea.setOnClickListener(this);
    this.submitButton.setOnClickListener(this);
    this.requester = RequestManager.getInstance();

    refreshSubmitState();
  }

  /**
   * Expects at least six Strings in the order channel, appId, token, userId, deviceId,
   * accountType. A shorter array throws ArrayIndexOutOfBoundsException, and a non-String element
   * throws ClassCastException.
   */
  public void setArgs(Object[] paramArrayOfObject)
  {
    this.channel = ((String)paramArrayOfObject[0]);
    this.appId = ((String)paramArrayOfObject[1]);
    this.token = ((String)paramArrayOfObject[2]);
    this.userId = ((String)paramArrayOfObject[3]);
    this.deviceId = ((String)paramArrayOfObject[4]);
    this.accountType = ((String)paramArrayOfObject[5]);

    // For email accounts the phone field takes the address: up to 60 characters, with an email
    // hint.
    if ("email".equals(this.accountType))
    {
      this.phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
      this.phoneEdit.setHint("邮箱地址");
    }
  }

  @Override
  public void onClick(View paramView) {
    // Dispatches by view id, and clicks on views with any other id do nothing.
    if (this.codeClickArea.getId() == paramView.getId()) {
      onGetCodeClick(paramView);
    }
    else if (this.submitButton.getId() == paramView.getId()) {
      // An accountType that is not email in some letter case, including null, takes the phone
      // path.
      if ("email".equalsIgnoreCase(this.accountType))
        onEmailSubmit(paramView);
      else
        onPhoneSubmit(paramView);
    }
    else if ((paramView.getId() == this.backIcon.getId()) || (paramView.getId() == this.closeIcon.getId()))
      this.activity.finish();
  }

  // 获取验证码-----------------------------------------------------------------------------------------------------------------------------------
  private void onGetCodeClick(View paramView)
  {
    Log.i("SdkInvoker", "do_getCode");
    // 按账号类型选择请求方式
    if (this.countdown <= 0)
      if ("phone".equals(this.accountType))
      {
        requestPhoneCode(paramView);
      }
      else
      {
        requestEmailCode(paramView);
      }
  }

  // 请求手机验证码
  public void requestPhoneCode(View paramView)
  {
    // Checked again so that public callers who bypass onGetCodeClick are throttled too.
    if (this.countdown > 0) {
      return;
    }
    if ((this.phone == null) || (this.phone.length() == 0))
    {
      this.activity.showToast("请输入手机号");
      return;
    }

    if (!InputValidator.isPhoneNumber(this.phone))
    {
      this.activity.showToast("请输入正确的手机号");
      return;
    }
    // The popup is shown over the clicked view, and each reply branch dismisses it first.
    this.activity.show_popwindow(paramView);
    // Request 4000 carries channel, appId, token, userId, the number and the fixed value 2021, in
    // that order.
    Object[] params = { this.channel, this.appId, this.token, this.userId, this.phone, Integer.valueOf(2021) };

    this.requester.request(4000, params, new ReplyCallback()
    {
      @Override
      public void onReply(int paramAnonymousInt1, int paramAnonymousInt2, Object result)
      {

        activity.dismissPopupWindow();
        // 请求成功
        if (paramAnonymousInt2 == 200)
        {
          try {

            JSONObject json = new JSONObject((String)result);
            int code = json.getInt("code");
            final String msg = json.getString("msg");

            countdown = 60;
            handler.post(countdownTask);
            activity.runOnMainThread(new Runnable()
            {
              @Override
              public void run()
              {
                ToastUtils.showToastWithDuration(activity, msg + "", Toast.LENGTH_SHORT);
              }
            });
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }
        }
        else if (paramAnonymousInt2 == -20) // 请求超时
        {
          RequestManager.getInstance().cancel();
          ToastUtils.showToastWithDuration(activity, "网络超时，请稍后再试", Toast.LENGTH_SHORT);
        } else
        {
          // Any other status still parses the body and shows the server's msg.
          try {
            JSONObject json = new JSONObject((String)result);
            int code = json.getInt("code");
            final String result_msg = json.getString("msg");

            activity.runOnMainThread(new Runnable()
            {
              @Override
              public void run()
              {
                ToastUtils.showToastWithDuration(activity, result_msg + "", Toast.LENGTH_SHORT);
              }
            });
          }
          catch (JSONException e)
          {
            e.printStackTrace();
          }

        }
      }
    });
  }

  // 请求邮箱验证码
  public void requestEmailCode(View paramView)
  {
    // Nothing checks for an empty address before sending. The server's failure code -1 maps to the
    // invalid-address message.
    if (this.countdown > 0) {
      return;
    }
    this.activity.show_popwindow(paramView);
    // Eight values: channel, userId, deviceId, appId, token, the address from the phone field,
    // 2024 and the mode flag mod. The order differs from the phone request's.
    Object[] arrayOfObject = new Object[8];

    arrayOfObject[0] = this.channel;
    arrayOfObject[1] = this.userId;
    arrayOfObject[2] = this.deviceId;
    arrayOfObject[3] = this.appId;
    arrayOfObject[4] = this.token;
    arrayOfObject[5] = this.phone;
    arrayOfObject[6] = Integer.valueOf(2024);
    arrayOfObject[7] = "mod";

    this.requester.request(5000, arrayOfObject, new ReplyCallback()
    {
      @Override
      public void onReply(int paramAnonymousInt1, int paramAnonymousInt2, Object paramAnonymousObject)
      {
        activity.dismissPopupWindow();

        if (paramAnonymousInt2 == 200) {
          try {
            JSONObject localJSONObject = new JSONObject((String)paramAnonymousObject);
            int code = localJSONObject.getInt("code");
            String result_msg = localJSONObject.getString("msg");
            // Code 0 swaps the server text for a fixed success message, any other code keeps msg,
            // and the countdown starts either way.
            if (code == 0) result_msg = "验证码发送成功";

            countdown = 60;
            handler.post(countdownTask);
            final String msg = result_msg;

            activity.runOnMainThread(new Runnable()
            {
              @Override
              public void run()
              {
                ToastUtils.showToastWithDuration(activity, msg + "", Toast.LENGTH_SHORT);
              }
            });
          }
          catch (JSONException localJSONException)
          {
            localJSONException.printStackTrace();
          }
        }
        else if (paramAnonymousInt2 == -20) {
          RequestManager.getInstance().cancel();
          ToastUtils.showToastWithDuration(activity, "网络超时，请稍后再试", Toast.LENGTH_SHORT);
        } else
        {
          try
          {
            JSONObject localJSONObject = new JSONObject((String)paramAnonymousObject);
            int code = localJSONObject.getInt("code");

            // Non-200 replies ignore the server msg: code -1 gives the invalid-address text, and
            // any other code gives the generic failure text.
            String result_msg = "获取验证码失败";
            if (code == -1) result_msg = "无效的邮箱地址";
            final String msg = result_msg;
            activity.runOnMainThread(new Runnable()
            {
              @Override
              public void run()
              {
                ToastUtils.showToastWithDuration(activity, msg + "", Toast.LENGTH_SHORT);
              }
            });
          }
          catch (JSONException localJSONException)
          {
            localJSONException.printStackTrace();
          }
        }
      }
    });
  }

  // 邮箱验证码提交
  private void onEmailSubmit(View paramView) {
    // Returns without a message while submitEnabled is false, that is while any of the three
    // fields is empty.
    if (!this.submitEnabled)
    {
      return;
    }

    if ((this.phone == null) || (this.phone.length() == 0))
    {
      this.activity.showToast("邮箱地址不能为空");
      return;
    }

    if ((this.verifyCode == null) || (this.verifyCode.length() == 0)) {
      this.activity.showToast("验证码不能为空");
      return;
    }

    // Length counts chars, so a 5-character password is rejected and a 6-character one passes.
    if ((this.password == null) || (this.password.length() < 6)) {
      this.activity.showToast("密码长度不能小于6位");
      return;
    }

    this.activity.show_popwindow(paramView);

    final String sendEmailAccount = this.phone;
    final String sendEmailPwd = this.verifyCode;

    // Request 5001 checks the emailed code. sendEmailPwd holds verifyCode, not the password, and
    // the password is sent only by the following reset request.
    Object[] localObject = { this.channel, this.userId, this.appId, this.token, this.deviceId, sendEmailAccount, sendEmailPwd };

    this.requester.request(5001, localObject, new ReplyCallback()
    {
      @Override
      public void onReply(int paramAnonymousInt1, int paramAnonymousInt2, Object result)
      {
        activity.dismissPopupWindow();
        String msg = null;
        if (paramAnonymousInt2 == 200)
        {
          try {
            JSONObject localJSONObject = new JSONObject((String)result);
            int code = localJSONObject.getInt("code");
            // Any other code shows the server's "msg". A missing "code", or a missing "attach" on
            // code 200, throws, lands in the catch, and shows nothing.
            if (code == 200)
            {
              final String attach = localJSONObject.getString("attach");
              submitEmailReset(paramView, attach);
            }
            else
            {
              Logger2.info("SdkInvoker", msg + "");
              msg = localJSONObject.getString("msg");
            }
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
        }
        else if (paramAnonymousInt2 == -20) {
          // -20 cancels pending requests and queues a timeout message. Any other non-200 status
          // goes to the activity's handleResultCode, with no toast here.
          RequestManager.getInstance((Activity) null).cancel();
          msg = "请求超时， 请稍后再试";
        } else {
          activity.handleResultCode(paramAnonymousInt2);
        }
        // Only the error branches set msg. The success branch leaves it null, so no toast shows
        // while the reset request runs.
        if (msg != null) {
          final String toastMsg = msg;
          activity.runOnMainThread(new Runnable()
          {
            @Override
            public void run()
            {
              ToastUtils.showToastWithDuration(activity, toastMsg + "", Toast.LENGTH_SHORT);
            }
          });
        }
      }
    });
  }

  // 邮箱修改密码
  private void submitEmailReset(View paramView, String paramString)
  {
    // Sends the new password, the address and the attach value from the code check as request
    // 2024.
    String userName = this.phone;
    // The user id comes from slot 1 of the SDK session's user array, not from the value given to
    // setArgs.
    String userId = (String)SdkManager.getInstance().session.user[1];

    Object[] localObject = { this.channel, this.appId, this.token, userId, this.password, userName, paramString };
    
    this.activity.show_popwindow(paramView);

    this.requester.request(2024, localObject, new ReplyCallback()
    {
      @Override
      public void onReply(int paramAnonymousInt1, int paramAnonymousInt2, Object paramAnonymousObject)
      {
        activity.dismissPopupWindow();
        // Only 200, -20 and 504 give feedback, and any other status just dismisses the popup.
        // Success shows a toast and finishes the activity, closing this form.
        if (paramAnonymousInt2 == 200) {
          activity.showToast("密码重置成功");
          activity.finish();
        }
        else if (paramAnonymousInt2 == -20)
          activity.showToast("网络超时，请稍后再试");
        else if (paramAnonymousInt2 == 504)
          try {
            activity.showToast("修改密码失败");
          } catch (Exception e) {
            e.printStackTrace();
            activity.handleResultCode(paramAnonymousInt2);
          }
      }
    });
  }

  // 手机修改提交---------------------------------------------------------------------------------------------------------------------------------------------
  private void onPhoneSubmit(View paramView)
  {
    // Besides the submitEnabled gate, the number must pass InputValidator.isPhoneNumber. A
    // non-empty code is already implied, because submitEnabled requires it.
    if (!this.submitEnabled)
    {
      return;
    }

    if (!InputValidator.isPhoneNumber(this.phone))
    {
      this.activity.showToast("请输入正确的手机号码");
      return;
    }

    if ((this.password == null) || (this.password.length() < 6)) {
      this.activity.showToast("密码长度不能小于6位");
      return;
    }
    this.activity.show_popwindow(paramView);
    final String p_verifyCode = this.verifyCode;

    // Request 4001 checks the SMS code with channel, appId, token, userId, number, code, deviceId
    // and the mode flag mod. On code 200 its attach value feeds submitPhoneReset.
    Object[] arrayOfObject = { this.channel, this.appId, this.token, this.userId, this.phone, p_verifyCode, 
      this.deviceId, "mod" };

    this.requester.request(4001, arrayOfObject, new ReplyCallback()
    {
      @Override
      public void onReply(int paramAnonymousInt1, int paramAnonymousInt2, Object paramAnonymousObject)
      {
        activity.dismissPopupWindow();
        // Replies are handled as in the email check: only the error branches set msg, which is
        // then toasted on the main thread.
        String msg = null;
        if (paramAnonymousInt2 == 200)
        {
          try
          {
            JSONObject localJSONObject = new JSONObject((String)paramAnonymousObject);
            int code = localJSONObject.getInt("code");
            if (code == 200)
            {
              final String attach = localJSONObject.getString("attach");
              submitPhoneReset(paramView, attach);
            }
            else
            {
              Logger2.info("SdkInvoker", msg + "");
              msg = localJSONObject.getString("msg");
            }
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
        }
        else if (paramAnonymousInt2 == -20) {
          RequestManager.getInstance((Activity) null).cancel();
          msg = "请求超时， 请稍后再试";
        } else {
          activity.handleResultCode(paramAnonymousInt2);
        }
        if (msg != null) {
          final String toastMsg = msg;
          activity.runOnMainThread(new Runnable()
          {
            @Override
            public void run()
            {
              ToastUtils.showToastWithDuration(activity, toastMsg + "", Toast.LENGTH_SHORT);
            }
          });
        }
      }
    });
  }

  // 手机修改密码
  private void submitPhoneReset(View paramView, String paramString)
  {
    // As on the email path, the session's user id is used. Request 2021 carries the password,
    // number and attach value.
    String userId = (String)SdkManager.getInstance().session.user[1];
    Object[] args = { this.channel, this.appId, this.token, userId, this.password, this.phone, paramString };
    this.activity.show_popwindow(paramView);
    this.requester.request(2021, args, new ReplyCallback()
    {
      @Override
      public void onReply(int paramAnonymousInt1, int paramAnonymousInt2, Object paramAnonymousObject)
      {
        activity.dismissPopupWindow();
        // 200 finishes the activity, -20 and 504 show messages, and any other status shows
        // nothing.
        if (paramAnonymousInt2 == 200) {
          activity.showToast("密码重置成功");
          activity.finish();
        }
        else if (paramAnonymousInt2 == -20)
          activity.showToast("网络超时，请稍后再试");
        else if (paramAnonymousInt2 == 504)
          try {
            activity.showToast("修改密码失败");
          } catch (Exception e) {
            e.printStackTrace();
            activity.handleResultCode(paramAnonymousInt2);
          }
      }
    });
  }

  /**
   * Example: with a number and a code typed but the password empty, the button looks disabled and
   * submitEnabled is false. Typing one password character turns both on.
   */
  public void refreshSubmitState()
  {
    if ((this.phone.length() > 0) && (this.verifyCode.length() > 0) && (this.password.length() > 0)) {
      this.submitButton.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2);
      this.submitButton.setTextColor(Color.parseColor("#FFFFFF"));
      this.submitEnabled = true;
    } else {
      this.submitButton.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2_disable);
      this.submitButton.setTextColor(Color.parseColor("#FDFDFD"));
      this.submitEnabled = false;
    }
  }

  public void addInputWatcher(final EditText editText)
  {
    // Only afterTextChanged does work, so it runs once per edit, including text set by code.
    final TextWatcher watcher = new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
      {
      }

      @Override
      public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3)
      {
      }

      @Override
      public void afterTextChanged(Editable paramAnonymousEditable)
      {
        // The branch is chosen by comparing ids, so the three fields need distinct ids in the
        // layout.
        if (editText.getId() == phoneEdit.getId())
        {
          phone = phoneEdit.getText().toString();
          if (phone.length() > 0) {
            // The get-code label turns orange once the field holds any text. The number itself is
            // validated only on click.
            getCodeText.setTextColor(Color.parseColor("#FF6633"));
            phoneIcon.setImageResource(R.mipmap.phonenumber_2_icon);
          } else {
            getCodeText.setTextColor(Color.parseColor("#9D9D9D"));
            phoneIcon.setImageResource(R.mipmap.phone_number_icon);
          }
        }
        else if (editText.getId() == codeEdit.getId())
        {
          verifyCode = codeEdit.getText().toString();
          if (verifyCode.length() > 0)
            codeIcon.setImageResource(R.mipmap.verification_1_icon);
          else
            codeIcon.setImageResource(R.mipmap.verification_2_icon);
        }
        else if (editText.getId() == pwdEdit.getId())
        {
          password = pwdEdit.getText().toString();
          if (password.length() > 0)
            lockIcon.setImageResource(R.mipmap.lock_circle_open_round);
          else
            lockIcon.setImageResource(R.mipmap.password_2_icon);
        }
        // Runs after every change to a watched field, so the button and submitEnabled track the
        // three strings.
        refreshSubmitState();
      }
    };
    editText.addTextChangedListener(watcher);
  }
}
