/*
 * Stand-in for the support-chat library's bottom sheet behaviour (com.helpshift.views.bottomsheet),
 * which no registry serves: the design library's BottomSheetBehavior under the library's name.
 */
package com.helpshift.views.bottomsheet;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.util.AttributeSet;
import android.view.View;

public class HSBottomSheetBehaviour<V extends View> extends BottomSheetBehavior<V> {

    public HSBottomSheetBehaviour() {
    }

    public HSBottomSheetBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
