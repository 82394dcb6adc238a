/*
 * Collects a real name and ID card number inside RealNameAuthActivity and submits them for
 * verification. Text watchers copy the trimmed input into realName and idCardNumber and recompute
 * submitEnabled, which gates submit. setArgs must run before submit so the request carries appId,
 * agent, channel, uid and the session token. Submit first checks the ID number locally. It then
 * either finishes at once for guest or token-less sessions, or sends request 2022 and reacts to
 * the reply in its callback.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenravio.sdk.ui.RealNameAuthActivity;

import unnamed.RealNameValidator;
import unnamed.ReplyCallback;
import unnamed.RequestManager;
import unnamed.SdkManager;
import unnamed.R;

public class NpcRealNameAuthView extends FrameLayout implements View.OnClickListener {
	private String appId;
	private String agent;
	private String channel;
	private String uid;
	private String sessionToken;
	private EditText idCardInput;
	private EditText nameInput;
	private Button submitButton;
	ImageView closeImage;
	ImageView backImage;
	private RealNameAuthActivity activity;
	private RequestManager requestManager;
	private String realName;
	private String idCardNumber;
	/**
	 * Mirrors the button's styling; the button stays clickable, so submit checks this flag and
	 * does nothing while it is false.
	 */
	boolean submitEnabled;

	public NpcRealNameAuthView(final Context context) {
		super(context);
		this.realName = "";
		this.idCardNumber = "";
		this.submitEnabled = false;
		this.initViews();
	}

	public NpcRealNameAuthView(final Context context, final AttributeSet set) {
		super(context, set);
		this.realName = "";
		this.idCardNumber = "";
		this.submitEnabled = false;
		this.initViews();
	}

	public NpcRealNameAuthView(final Context context, final AttributeSet set, final int n) {
		super(context, set, n);
		this.realName = "";
		this.idCardNumber = "";
		this.submitEnabled = false;
		this.initViews();
	}

	public void initViews() {
		// The cast throws ClassCastException unless the context is a RealNameAuthActivity, so this
		// view only works inside that activity.
		this.activity = (RealNameAuthActivity) this.getContext();
		LayoutInflater.from(this.activity).inflate(R.layout.npc_sdk_include_realname_auth, this);
		this.submitButton = (Button) this.findViewById(R.id.button_realname_submit);
		this.nameInput = (EditText) this.findViewById(R.id.editText_realname_name);
		this.idCardInput = (EditText) this.findViewById(R.id.editText_realname_idcard);
		this.submitButton.setOnClickListener(this);
		this.backImage = (ImageView) this.findViewById(R.id.image_realname_back);
		this.closeImage = (ImageView) this.findViewById(R.id.image_realname_close);
		this.closeImage.setOnClickListener(this);
		this.backImage.setOnClickListener(this);
		this.requestManager = RequestManager.getInstance();
		this.bindTextWatchers();
		// Called once at the end so the button starts in the disabled style, since both fields
		// begin empty.
		this.updateSubmitState();
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == this.submitButton.getId()) {
			this.submit(view);
		}
		// Back and close are treated alike: either one finishes the activity.
		if (view.getId() == this.backImage.getId() || view.getId() == this.closeImage.getId()) {
			this.activity.finish();
		}
	}

	public void bindTextWatchers() {
		this.nameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
			}

			@Override
			public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
			}

			@Override
			public void afterTextChanged(final Editable editable) {
				// Trimming means a field holding only spaces counts as empty and keeps submit
				// disabled.
				NpcRealNameAuthView.this.realName = NpcRealNameAuthView.this.nameInput.getText().toString().trim();
				NpcRealNameAuthView.this.updateSubmitState();
			}
		});
		this.idCardInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
			}

			@Override
			public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
			}

			@Override
			public void afterTextChanged(final Editable editable) {
				NpcRealNameAuthView.this.idCardNumber = NpcRealNameAuthView.this.idCardInput.getText().toString().trim();
				NpcRealNameAuthView.this.updateSubmitState();
			}
		});
	}

	// Submit is only enabled once both name and ID card number are filled in
	public void updateSubmitState() {
		if (this.idCardNumber.length() > 0 && this.realName.length() > 0) {
			this.submitButton.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2);
			this.submitButton.setTextColor(Color.parseColor("#FFFFFF"));
			this.submitEnabled = true;
		} else {
			this.submitButton.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2_disable);
			this.submitButton.setTextColor(Color.parseColor("#FDFDFD"));
			this.submitEnabled = false;
		}
	}

	public void setArgs(final Object[] array) {
		// Expects at least four String entries in the order appId, agent, channel, uid; a shorter
		// array throws ArrayIndexOutOfBoundsException and a non-String entry throws
		// ClassCastException.
		this.appId = (String) array[0];
		this.agent = (String) array[1];
		this.channel = (String) array[2];
		this.uid = (String) array[3];
		final Object[] user = SdkManager.getInstance().session.user;
		// The token is copied from session.user[1] here, so a later session change is not picked
		// up until setArgs runs again.
		this.sessionToken = (String) user[1];
	}

	public void submit(final View view) {
		if (this.submitEnabled) {
			// The number counts as valid only when the validator's return equals it ignoring case;
			// otherwise that returned string is shown as the toast text.
			final String validate = RealNameValidator.validate(this.idCardNumber);
			if (!this.idCardNumber.equalsIgnoreCase(validate)) {
				this.activity.showToast("" + validate);
			} else {
				final Object[] user = SdkManager.getInstance().session.user;
				// A null token or a user[3] of "isGuest" in any case skips the server call and
				// marks the user verified locally.
				if (user[1] == null || "isGuest".equalsIgnoreCase("" + user[3])) {
					this.activity.showToast("\u5b9e\u540d\u8ba4\u8bc1\u6210\u529f");
					this.activity.finish();
					this.activity.markRealNameVerified();
				} else {
					this.activity.show_popwindow(view);
					final Object[] args = {
							this.appId, this.agent, this.channel, this.sessionToken, this.uid, this.idCardNumber, this.realName
					};
					// Arguments go in the order appId, agent, channel, token, uid, ID number,
					// name.
					this.requestManager.sendRequest(2022, args, new ReplyCallback() {
						@Override
						public void onReply(final int n, final int n2, final Object o) {
							// The popup is dismissed for every reply before the code is examined.
							NpcRealNameAuthView.this.activity.dismissPopupWindow();
							// 200 finishes and marks verified just like the local path; -20 and
							// 504 each show their own toast, and any other code leaves the screen
							// open with no message.
							if (n2 == 200) {
								NpcRealNameAuthView.this.activity.showToast("\u5b9e\u540d\u8ba4\u8bc1\u6210\u529f");
								NpcRealNameAuthView.this.activity.finish();
								NpcRealNameAuthView.this.activity.markRealNameVerified();
							} else if (n2 == -20) {
								NpcRealNameAuthView.this.activity.showToast("\u7f51\u7edc\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
							} else if (n2 == 504) {
								try {
									NpcRealNameAuthView.this.activity.showToast("\u8ba4\u8bc1\u5931\u8d25");
								} catch (Exception ex) {
									ex.printStackTrace();
									NpcRealNameAuthView.this.activity.handleResultCode(n2);
								}
							}
						}
					});
				}
			}
		}
	}
}
