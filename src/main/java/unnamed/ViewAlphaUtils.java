/*
 * Reads single integer or resource-id values from the current theme, and applies alpha and tint to
 * buttons and icons.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;

/**
 * Theme attribute lookups and the send button's enabled look.
 */
public class ViewAlphaUtils {
    public static int getResourceIdFromAttr(Context context, int attr) {
        // A one-element attribute array puts the value at index 0. The default 0 comes back when
        // the theme lacks the attribute. The TypedArray is recycled once the value is read,
        // because it must not be used after recycling.
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int id = array.getResourceId(0, 0);
        array.recycle();
        return id;
    }

    public static int getIntFromAttr(Context context, int attr) {
        // Same lookup as above, reading an int with 0 as the fallback.
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int value = array.getInt(0, 0);
        array.recycle();
        return value;
    }

    public static void setImageAlpha(ImageButton button, int alpha) {
        button.setImageAlpha(alpha);
    }

    /**
     * Enabled icons take the theme's accent colour, disabled ones its primary text colour.
     */
    public static void applyEnabledTint(Context context, Drawable drawable, boolean enabled) {
        // The chosen attribute is resolved against the context's theme, so the tint follows
        // whatever theme is active.
        DrawableTinter.tintWithAttrColor(context, drawable, enabled ? android.R.attr.colorAccent : android.R.attr.textColorPrimary);
    }
}
