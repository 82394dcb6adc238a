/*
 * Two static view helpers: one replaces a view's background with a two-colour gradient, the other
 * resolves a colour from the current theme and tints a drawable with it.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

/**
 * Shadow and tint helpers.
 */
public class DrawableTinter {
    public static void setGradientShadow(View view, int startColor, int endColor, GradientDrawable.Orientation orientation) {
        view.setBackground(new GradientDrawable(orientation, new int[]{startColor, endColor}));
    }

    /**
     * Tints the drawable with the colour of a theme attribute.
     */
    public static void tintWithAttrColor(Context context, Drawable drawable, int attr) {
        // Index 0 is the one requested attribute, and an undefined attribute gives 0; the array is
        // recycled before tinting.
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int color = array.getColor(0, 0);
        array.recycle();
        DrawableCompat.setTint(drawable, color);
    }
}
