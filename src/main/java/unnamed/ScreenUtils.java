package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Shows and clears the SDK's notifications; each is tagged with its title or id.
 */
public class ScreenUtils {
    /**
     * All notifications share one id, so the tag alone tells them apart. Showing a tag already
     * shown replaces that notification.
     */
    private static final int NOTIFICATION_ID = 1;

    public static Context resolveContext(Context context) {
        // Prefers the application context, so the result does not hold on to an activity.
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void showNotification(Context context, String tag, Notification notification) {
        manager(context).notify(tag, NOTIFICATION_ID, notification);
    }

    /**
     * State 1 means the user has seen what the notification told, so it is cleared.
     */
    public static void setNotificationState(Context context, String tag, int state) {
        // Any other state leaves the notification shown.
        if (state == 1) {
            manager(context).cancel(tag, NOTIFICATION_ID);
        }
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
