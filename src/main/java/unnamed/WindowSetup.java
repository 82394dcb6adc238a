package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window of the game activity: no title, full screen. The surface size is the game's resolution.
 */
public class WindowSetup {
    public static void init(Activity activity) {
        // Must run before the activity sets its content, or Android throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The value and the mask are both FLAG_FULLSCREEN, so only that flag changes.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Keeps the surface size as the resolution. */
    public static void adjustResolution(Context context, Point size) {
    }
}
