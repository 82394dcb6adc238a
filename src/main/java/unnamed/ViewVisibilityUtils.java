/*
 * Answers layout-direction and visibility questions about a view. INVISIBLE counts as neither
 * visible nor hidden, since isHidden checks only GONE.
 */
package unnamed;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * View layout and visibility tests.
 */
public class ViewVisibilityUtils {
    public static boolean isRtl(View view) {
        return ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static boolean isHidden(View view) {
        return view.getVisibility() == View.GONE;
    }
}
