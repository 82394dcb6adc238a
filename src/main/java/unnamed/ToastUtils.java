/*
 * Shows toasts through one shared Toast instance, so a new message replaces the text of the
 * previous toast instead of queueing another. The instance is created on first use from the
 * application context.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    private static boolean toastEnabled = true;
    private static Toast sharedToast = null;

    public static void showToast(Context ctx, CharSequence text) {
        if (ToastUtils.sharedToast == null) {
            // The application context keeps the cached toast from holding a reference to an
            // Activity.
            ToastUtils.sharedToast = Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            // On reuse only the text changes and the original duration stays, so the duration
            // argument in the other methods takes effect only when they create the toast.
            ToastUtils.sharedToast.setText(text);
        }
        ToastUtils.sharedToast.show();
    }

    public static void showToastWithDuration(Context ctx, CharSequence text, int duration) {
        if (ToastUtils.sharedToast == null) {
            ToastUtils.sharedToast = Toast.makeText(ctx.getApplicationContext(), text, duration);
        } else {
            ToastUtils.sharedToast.setText(text);
        }
        ToastUtils.sharedToast.show();
    }

    public static void showToastResId(Context ctx, int resId, int duration) {
        if (ToastUtils.sharedToast == null) {
            ToastUtils.sharedToast = Toast.makeText(ctx.getApplicationContext(), resId, duration);
        } else {
            ToastUtils.sharedToast.setText(resId);
        }
        ToastUtils.sharedToast.show();
    }

}
