/*
 * Extends the bottom sheet behavior with a lock flag. While the flag is set, both touch hooks
 * answer false without calling the parent, so the sheet ignores drags and swipes.
 */
package com.helpshift.support.conversations.smartintent;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bottom sheet of the smart-intent picker; cG(true) stops the user dragging it.
 */
public class SmartIntentBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    /**
     * False by default. The two touch overrides read it on each event, so a change applies from
     * the next touch.
     */
    private boolean locked;

    public SmartIntentBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void cG(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return !locked && super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return !locked && super.onTouchEvent(parent, child, event);
    }
}
