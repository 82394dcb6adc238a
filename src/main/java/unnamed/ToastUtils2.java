/*
 * Creates a Toast, styles its view with ViewStyler and returns it without showing it; the resource
 * overload first looks up the text through the context.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtils2 {
    public static Toast makeToast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        View toastView = toast.getView();
        ViewStyler.applyStyle(toastView);
        return toast;
    }

    public static Toast makeToast(Context context, int resId, int duration) {
        return makeToast(context, context.getResources().getText(resId), duration);
    }
}
