/*
 * Returns null when the message text is empty. Otherwise it returns a builder with the title, text
 * and count that cancels itself when tapped. The small icon comes from the stored icon id, or from
 * the app's own icon when no id is stored or there is no registry.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Builds the notification of new support messages.
 */
public class NotificationFactory {
    public static NotificationCompat.Builder createBuilder(Context context, Long id, String title, int count,
                                                           String message) {
        if (StringUtils.isEmpty(message)) {
            return null;
        }
        Integer icon = Registry.getInstance() == null ? null
                : Registry.getInstance().getKeyValueStore().getIntOr("notificationIconId", null);
        return new NotificationCompat.Builder(context)
                .setSmallIcon(icon != null ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(message)
                .setNumber(count)
                .setAutoCancel(true);
    }
}
