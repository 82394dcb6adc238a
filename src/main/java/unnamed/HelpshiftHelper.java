package unnamed;

import android.app.Activity;
import android.content.Context;
import java.util.Collections;

/**
 * Starts the support SDK the first time it is used (its services, its session and the app-start
 * event) and opens its screens.
 */
public class HelpshiftHelper {
    private static SessionManager session;

    /**
     * Synchronized, so concurrent first calls create exactly one session. Later calls return that
     * session and ignore the context.
     */
    public static synchronized SessionManager start(Context context) {
        if (session == null) {
            // The application context is kept rather than the activity, because the session is
            // static and outlives any screen.
            Context app = context.getApplicationContext();
            ServiceProvider services = new AppServices(app, app.getString(R.string.hs__app_id),
                    app.getString(R.string.hs__api_key), app.getString(R.string.hs__platform_id));
            session = new SessionManager(services);
            Registry.init(app, services, session);
            // Tracking starts after Registry.init, and only once per process because it sits
            // inside the null check.
            session.startTracking();
        }
        return session;
    }

    public static void showConversation(Activity activity) {
        SessionManager session = start(activity);
        ConversationActivity.show(activity, session.config, session.getContainer(), null);
    }

    public static void showFaqs(Activity activity) {
        showFaqs(activity, null);
    }

    /**
     * The config's metadata goes to the screen as the "meta" of the conversation it starts.
     */
    public static void showFaqs(Activity activity, HelpshiftConfig config) {
        SessionManager session = start(activity);
        // A missing config or missing metadata gives a null meta. Otherwise the data is wrapped
        // under the key "custom_meta" before it is serialized.
        String meta = config == null || config.getMetadata() == null ? null : session.config.getDataSerializer()
                .joinMap(Collections.<String, Object>singletonMap("custom_meta", config.getMetadata().getData()));
        ConversationActivity.show(activity, session.config, session.getContainer(), meta);
    }
}
