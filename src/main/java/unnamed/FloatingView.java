/*
 * Holds a RelativeLayout that is shown through a WindowManager, along with a Handler. dismiss
 * tears them down in order: it cancels every pending handler callback, clears the child views and
 * removes the layout from the window.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class FloatingView {


    protected static final String TAG = FloatingView.class.getSimpleName();

    private static FloatingView instance = null;

    private Context context;


    public RelativeLayout layout;

    private WindowManager windowManager;

    private Handler handler;


    public void dismiss() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (layout != null) {
            layout.removeAllViews();
            // When no WindowManager was kept, one is fetched from the stored context, or from the
            // layout's own context if that is null.
            if (windowManager == null)
                windowManager = (WindowManager) (context != null ? context : layout.getContext()).getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(layout);
            // Clearing the layout makes a second dismiss call leave the window alone.
            layout = null;
        }
    }

}
