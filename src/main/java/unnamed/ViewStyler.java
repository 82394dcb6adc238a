package unnamed;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * Gives toasts and snackbars one look: a dark background and light text.
 */
public class ViewStyler {

    public static void applyStyle(View view) {
        // A null view is allowed and left as it is.
        if (view == null) {
            return;
        }
        view.setBackgroundColor(Color.DKGRAY);
        // Only a TextView's own text turns white; a container's children are not touched.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(Color.WHITE);
        }
    }
}
