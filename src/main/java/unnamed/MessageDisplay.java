package unnamed;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Shows an API error on a view as a snackbar.
 */
public class MessageDisplay {
    /**
     * The error is not read: every error shows the same network message for a long time.
     */
    public static void show(FilterOption error, View view) {
        SnackbarUtils.makeSnackbar(view, R.string.hs__network_error_msg, Snackbar.LENGTH_LONG).show();
    }
}
