/*
 * Shows a one-tap phone login screen inside LoginActivity. When the view becomes visible, it reads
 * the phone number from the activity's verifyRcodes array and displays it formatted. The enter
 * button sends a login request built from the verify id and code in that same array, plus app
 * parameters. Back and change switch the shared ViewStack to the activity's quick-login or
 * verification-login view. verifyRcodes must already be filled before the view is shown or the
 * button is pressed.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.sdk.ui.LoginActivity;

import unnamed.ReplyCallback;
import unnamed.RequestManager;
import unnamed.SdkInvoker;
import unnamed.SdkManager;
import unnamed.Logger2;
import unnamed.ViewStack;
import unnamed.R;

public class NpcPhoneQuickLogin extends FrameLayout implements View.OnClickListener {
	private LoginActivity activity;
	private ViewStack loginHelper;
	private ImageView backImage;
	private Button enterButton;
	private TextView changeText;
	private TextView numberText;
	/**
	 * phoneDigits holds the raw number from verifyRcodes[2] and is passed to handleTokenResponse
	 * on success; displayPhone starts as the placeholder and is only replaced for 11-digit
	 * numbers.
	 */
	String phoneDigits;
	String displayPhone;

	public NpcPhoneQuickLogin(@NonNull Context context) {
		super(context);
		phoneDigits = "";
		displayPhone = "+86 XXX XXXX XXXX";
		this.initViews();
	}

	public NpcPhoneQuickLogin(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		phoneDigits = "";
		displayPhone = "+86 XXX XXXX XXXX";
		this.initViews();
	}

	public NpcPhoneQuickLogin(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		phoneDigits = "";
		displayPhone = "+86 XXX XXXX XXXX";
		this.initViews();
	}

	public void initViews() {
		// The cast throws ClassCastException unless the context is a LoginActivity, so this view
		// can only be inflated from that activity.
		this.activity = (LoginActivity) this.getContext();
		this.loginHelper = ViewStack.getInstance(this.activity);
		LayoutInflater.from(this.activity).inflate(R.layout.npc_sdk_include_phone_quick_login, this);
		this.backImage = (ImageView) this.findViewById(R.id.imageView_phoneq_back);
		this.enterButton = (Button) this.findViewById(R.id.button_phoneqlogin_enter);
		this.changeText = (TextView) this.findViewById(R.id.textView_phoneq_change);
		this.numberText = (TextView) this.findViewById(R.id.textView_phoneq_num);
		this.backImage.setOnClickListener(this);
		this.enterButton.setOnClickListener(this);
		this.changeText.setOnClickListener(this);
	}

	@Override
	public void setVisibility(final int visibility) {
		super.setVisibility(visibility);
		// 0 is View.VISIBLE, so the number is refreshed each time the view is shown, while hiding
		// it changes nothing.
		if (visibility == 0) {
			final String[] verifyRcodes = this.activity.verifyRcodes;
			if (verifyRcodes.length >= 3) {
				this.phoneDigits = verifyRcodes[2];
				// Format an 11-digit number as "+86 XXX XXXX XXXX"
				if (this.phoneDigits.length() == 11) {
					// For example "12345678901" becomes "+86 123 4567 8901"; any other length
					// keeps the previous displayPhone, which is the placeholder unless an earlier
					// 11-digit number was shown.
					this.displayPhone = "+86 " + this.phoneDigits.substring(0, 3) + " " + this.phoneDigits.substring(3, 7) + " " + this.phoneDigits.substring(7);
				}
				this.numberText.setText(this.displayPhone);
			}
		}
	}

	@Override
	public void onClick(final View v) {
		if (this.backImage.getId() == v.getId()) {
			this.loginHelper.showView(this.activity.getQuickLoginView());
		} else if (this.enterButton.getId() == v.getId()) {
			this.doLogin(v);
		} else if (this.changeText.getId() == v.getId()) {
			this.loginHelper.showView(this.activity.getVerificationLoginView());
		}
	}

	public void doLogin(final View view) {
		Logger2.info("SdkInvoker", "do_login");
		// Params are rebuilt from the SdkManager extras before the background task reads appid,
		// agent and channel from SdkInvoker.params.
		SdkInvoker.initParams((String[]) SdkManager.getInstance().extras.get("args"));
		final String[] verifyRcodes = this.activity.verifyRcodes;
		// With fewer than two entries the click does nothing and no popup is shown.
		if (verifyRcodes.length >= 2) {
			final String verifyId = verifyRcodes[0];
			final String verifyCode = verifyRcodes[1];
			this.activity.show_popwindow(view);
			this.activity.runInBackground(new Runnable() {
				@Override
				public void run() {
					String[] req2014 = new String[]{
							SdkInvoker.params.get("appid"),
							SdkInvoker.params.get("agent"),
							SdkInvoker.params.get("channel"),
							verifyId,
							verifyCode
					};
					RequestManager.getInstance().sendRequest(2014, req2014, new ReplyCallback() {
						@Override
						public void onReply(int msgId, int rcode, Object result) {
							// The popup shown before the request is dismissed first, for every
							// reply code.
							NpcPhoneQuickLogin.this.activity.dismissPopWindow();
							// A 200 reply hands the result string to handleTokenResponse with the
							// verify id, code, an isVerifyLogin marker and the phone digits; other
							// codes go to handleLoginResult, with -20 first calling
							// RequestManager.cancel().
							if (rcode == 200) {
								Logger2.debug("SdkInvoker", "\u767b\u5f55\u6210\u529f");
								NpcPhoneQuickLogin.this.activity.handleTokenResponse(new Object[]{
										Boolean.valueOf(false), verifyId, verifyCode, "isVerifyLogin", NpcPhoneQuickLogin.this.phoneDigits
								}, (String) result);
							} else {
								if (rcode == -20) {
									RequestManager.getInstance().cancel();
								}
								NpcPhoneQuickLogin.this.activity.handleLoginResult(msgId, rcode, (String) result);
							}
						}
					});
				}
			});
		}
	}
}
