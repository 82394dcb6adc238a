/*
 * Shows a title and a message inside an Activity, with a close icon and an OK button that both
 * finish that Activity. Each constructor inflates the layout and binds the views, so setMessage
 * can be called right after construction. The hosting Context must be an Activity for the cast in
 * initView.
 */
package com.zenravio.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.R;

public class NpcMessageView extends FrameLayout implements View.OnClickListener {

    ImageView closeButton;
    TextView titleText, contentText;
    Button okButton;
    private Activity activity;

    public NpcMessageView(Context context) {
        super(context);
        initView();
    }

    public NpcMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NpcMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        activity = (Activity) getContext();
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.npc_sdk_include_message, this);

        closeButton = findViewById(R.id.iv_message_close);
        closeButton.setOnClickListener(this);

        titleText = findViewById(R.id.tv_message_title);
        contentText = findViewById(R.id.tv_message_content);
        okButton = findViewById(R.id.button_message_ok);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons end the same way: the whole hosting Activity finishes, not only this view.
        if (v.getId() == closeButton.getId() || v.getId() == okButton.getId()) {
            activity.finish();
        }
    }

    /**
     * Replaces the title and content text each time it is called.
     */
    public void setMessage(String title, String content) {
        titleText.setText(title);
        contentText.setText(content);
    }
}
