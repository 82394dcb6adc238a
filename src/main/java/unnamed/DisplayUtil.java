/*
 * Reads the height in pixels of the default display, using the window service of the given
 * context.
 */
package unnamed;

import android.content.Context;
import android.view.WindowManager;

public class DisplayUtil {

    protected static final String TAG = DisplayUtil.class.getName();

    public static int getScreenHeight(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
    }

}
