/*
 * Converts dp values to physical pixels using the display density from the context's resources.
 */
package unnamed;

import android.content.Context;

public class DensityUtils {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10 dp at density 1.5
        // gives 15.5, so 15.
        return (int)(dp * DensityUtils.getDensity(context) + 0.5);
    }
}
