/*
 * Before Android 8 the notification is returned as it is. From Android 8 on, it uses the channel
 * id stored in the key-value store. When there is no registry or no stored id, it creates a
 * default channel and uses that instead. It then rebuilds the notification with the channel set.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Puts notifications on the SDK's notification channel (Android 8 and later).
 */
public class NotificationChannelHelper {
    public enum ChannelType {
        SUPPORT
    }

    private final Context context;

    public NotificationChannelHelper(Context context) {
        this.context = context;
    }

    public Notification applyChannel(Notification notification, ChannelType type) {
        // Notification channels exist only from API 26 (O), so earlier versions get back the same
        // object.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return notification;
        }
        String channelId = Registry.getInstance() == null ? null
                : Registry.getInstance().getKeyValueStore().getString("supportNotificationChannelId");
        if (StringUtils.isEmpty(channelId)) {
            channelId = "support_default_channel";
            // Runs every time no id is stored; creating a channel that already exists changes
            // nothing.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.hs__default_notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // recoverBuilder rebuilds the notification, so the result is a new object carrying the
        // channel id.
        return Notification.Builder.recoverBuilder(context, notification).setChannelId(channelId).build();
    }
}
