/*
 * A payment-method picker that inflates its layout into itself and lets the user choose Alipay,
 * WeChat Pay or UnionPay, then submit. init finds the child views, preselects Alipay and registers
 * this view as the click listener for the three options and the submit area. Each option click
 * updates the shared payType, the visible check icon and the summary text built from the stored
 * amount. Submit passes payType to the hosting PayActivity's startPay. setAmount supplies the
 * amount that later clicks reuse.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenravio.sdk.ui.PayActivity;

import unnamed.R;
import unnamed.UrlConfig;
import unnamed.SdkConstants;
import unnamed.Logger2;

public class NpcPayView extends FrameLayout implements View.OnClickListener {
    /**
     * -1 means no method is chosen. init and each option click replace it with an SdkConstants
     * level, which submit passes on.
     */
    int payType = -1;
    LinearLayout alipayLayout;
    LinearLayout wechatLayout;
    LinearLayout unionpayLayout;
    RelativeLayout submitLayout;
    ImageView alipayIcon;
    ImageView wechatIcon;
    ImageView unionpayIcon;
    TextView amountText;
    TextView amountLabel;
    /**
     * This field is static, so every instance's init overwrites the one reference shared by all
     * instances.
     */
    public static String[] sdkConfig;
    private PayActivity activity;
    private String amount;

    public NpcPayView(Context context) {
        super(context);
        this.amount = "";
        init();
    }

    public NpcPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.amount = "";
        init();
    }

    public NpcPayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.amount = "";
        init();
    }

    public void init() {
        sdkConfig = UrlConfig.payUrls;
        // This cast throws ClassCastException unless the view's context is a PayActivity, so the
        // view must be inflated inside that activity.
        activity = (PayActivity) getContext();
        LayoutInflater.from(getContext()).inflate
                (R.layout.npc_sdk_include_pay, this);
        alipayLayout = (LinearLayout) findViewById(R.id
                .image_alipay);
        alipayIcon = (ImageView) findViewById(R.id
                .image_select_alipay_icon);
        wechatIcon = (ImageView) findViewById(R.id
                .image_select_wechatpay_icon);
        unionpayLayout = (LinearLayout) findViewById(R.id
                .image_unionpay_icon);
        wechatLayout = (LinearLayout) findViewById(R.id
                .image_weichatpay);
        unionpayIcon = (ImageView) findViewById(R.id
                .image_select_unionpay_icon);
        amountText = (TextView) findViewById(R.id.tx_amount);
        amountLabel = (TextView) findViewById(R.id.textView3);
        submitLayout = (RelativeLayout) findViewById(R.id
                .layout_pay_submit);
        // Alipay starts selected: only its check icon shows, and payType matches the Alipay branch
        // of onClick.
        alipayIcon.setVisibility(View.VISIBLE);
        wechatIcon.setVisibility(View.GONE);
        unionpayIcon.setVisibility(View.GONE);
        amountText.setText("使用支付宝支付6.00元");
        payType = SdkConstants.levelTwo;
        this.alipayLayout.setOnClickListener(this);
        this.wechatLayout.setOnClickListener(this);
        this.unionpayLayout.setOnClickListener(this);
        this.submitLayout.setOnClickListener(this);
    }

    /**
     * Rewrites both texts and stores the amount for later option clicks. For example, "6.00" gives
     * "使用支付宝支付6.00元" and "6.00元". The sentence uses the Alipay wording whatever option is
     * currently chosen.
     */
    public void setAmount(String amount) {
        Logger2.info("SdkInvoker", "initMoney:" + amount);
        this.amountText.setText("使用支" + "付宝支付" + amount + "元");
        this.amountLabel.setText(amount + "元");
        this.amount = amount;
    }

    @Override
    public void onClick(View v) {
        // Each option branch shows only its own icon, hides the other two, rebuilds the sentence
        // from the stored amount and sets payType. Before setAmount runs, the amount is empty, so
        // the sentence has no number.
        if (v.getId() == alipayLayout.getId()) {
            Log.i("SdkInvoker", "image_alipay");
            alipayIcon.setVisibility(View.VISIBLE);
            wechatIcon.setVisibility(View.GONE);
            unionpayIcon.setVisibility(View.GONE);
            amountText.setText("使用支付宝支付" + amount + "元");
            payType = SdkConstants.levelTwo;
            Log.i("SdkInvoker", "clickArea_down");
        } else if (v.getId() == wechatLayout.getId()) {
            wechatIcon.setVisibility(View.VISIBLE);
            alipayIcon.setVisibility(View.GONE);
            unionpayIcon.setVisibility(View.GONE);
            amountText.setText("使用微信支付" + amount + "元");
            payType = SdkConstants.levelThree;
            Log.i("SdkInvoker", "image_weichatpay");
        } else if (v.getId() == unionpayLayout.getId()) {
            unionpayIcon.setVisibility(View.VISIBLE);
            wechatIcon.setVisibility(View.GONE);
            alipayIcon.setVisibility(View.GONE);
            amountText.setText("使用银联支付" + amount + "元");
            payType = SdkConstants.levelFour;
        } else if (v.getId() == submitLayout.getId()) {
            Logger2.info("SdkInvoker", "开始支付");
            // Submit forwards only when payType holds a method, handing the clicked view and that
            // code to the activity.
            if (payType != -1) {
                activity.startPay(v, payType);
            }
        }
    }
}
