/*
 * Creates a Snackbar, styles its view with ViewStyler and returns it without showing it; the
 * resource overload first looks up the text through the view's resources.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.View;

public class SnackbarUtils {
    @NonNull
    public static Snackbar makeSnackbar(View view, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        View snackbarView = snackbar.getView();
        ViewStyler.applyStyle(snackbarView);
        return snackbar;
    }

    @NonNull
    public static Snackbar makeSnackbar(View view, int resId, int duration) {
        return makeSnackbar(view, view.getResources().getText(resId), duration);
    }
}
