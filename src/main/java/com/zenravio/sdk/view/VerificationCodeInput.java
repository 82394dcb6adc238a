/*
 * Builds six numeric EditText boxes in code, each limited to one character and sharing the row's
 * width equally. Each box's watcher moves focus forward after a digit and then scans all the
 * boxes. Only when none is empty does the joined string, for example "123456", reach the listener.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import unnamed.SimpleTextWatcher;

/**
 * A row of one-digit boxes for an SMS code. Typing a digit moves to the next box; when every box
 * holds a digit the whole code goes to the OnCompleteListener.
 */
public class VerificationCodeInput extends LinearLayout {

    public interface OnCompleteListener {
        void onComplete(String code);
    }

    /**
     * Sizes both the box array and the bound for moving focus forward.
     */
    static final int BOX_COUNT = 6;

    private final EditText[] boxes = new EditText[BOX_COUNT];
    private OnCompleteListener listener;

    public VerificationCodeInput(Context context) {
        this(context, null);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < BOX_COUNT; i++) {
            final int index = i;
            EditText box = new EditText(context);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.parseColor("#222222"));
            box.setBackgroundColor(Color.parseColor("#F2F2F2"));
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            // These margins are raw pixels, not dp, so the gaps look narrower on denser screens.
            lp.setMargins(4, 0, 4, 0);
            addView(box, lp);
            boxes[i] = box;
            box.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // A deletion or a clear leaves the box empty and is ignored, so focus never
                    // moves back and clear() triggers no completion.
                    if (s.length() == 0) {
                        return;
                    }
                    // The last box, index 5, has no next box, so it only checks for completion.
                    if (index + 1 < BOX_COUNT) {
                        boxes[index + 1].requestFocus();
                    }
                    // Runs after every digit, so editing any box once all six are full calls the
                    // listener again.
                    checkComplete();
                }
            });
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    private void checkComplete() {
        StringBuilder code = new StringBuilder();
        for (EditText box : boxes) {
            if (box.getText().length() == 0) {
                return;
            }
            code.append(box.getText());
        }
        // Without a listener the full code is simply dropped.
        if (listener != null) {
            listener.onComplete(code.toString());
        }
    }

    public void clear() {
        for (EditText box : boxes) {
            box.setText("");
        }
        boxes[0].requestFocus();
    }
}
