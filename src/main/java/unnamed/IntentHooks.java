/*
 * Static entry point to an optional Hook. While the instance field is null, each call falls back
 * to a neutral result: logEvent does nothing, wrapIntent returns the given PendingIntent
 * unchanged, and isEnabled reports false.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;

public final class IntentHooks {
    /**
     * Read on every call rather than cached by callers, so each method checks it for null
     * independently.
     */
    private static Hook instance;

    public interface Hook {
        boolean isEnabled();

        PendingIntent wrapIntent(Context context, PendingIntent pending);

        void logEvent(String type, String sku);
    }

    public static void logEvent(String type, String sku) {
        if (instance != null) {
            instance.logEvent(type, sku);
        }
    }

    public static PendingIntent wrapIntent(Context context, PendingIntent pending) {
        if (instance != null) {
            return instance.wrapIntent(context, pending);
        }
        return pending;
    }

    public static boolean isEnabled() {
        if (instance != null) {
            return instance.isEnabled();
        }
        return false;
    }
}
