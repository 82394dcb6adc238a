package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Tints the support chat's message bubbles with the agent bubble colour.
 */
public class DrawableStyler {

    public static void apply(Context context, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        // SRC_ATOP keeps the bubble's shape and transparency and replaces only its colour.
        drawable.setColorFilter(ContextCompat.getColor(context, R.color.hs__agent_bubble), PorterDuff.Mode.SRC_ATOP);
    }
}
