/*
 * Holds the context, services and session in one static instance, which each init call replaces.
 * The static getters go through getInstance, so calling them before init throws a
 * NullPointerException.
 */
package unnamed;

import android.content.Context;

/**
 * Global access to the support SDK's context, services and session, set once when the SDK starts.
 */
public class Registry {
    private static Registry instance;
    private final Context context;
    private final ServiceProvider services;
    private final SessionManager session;

    private Registry(Context context, ServiceProvider services, SessionManager session) {
        this.context = context;
        this.services = services;
        this.session = session;
    }

    public static synchronized void init(Context context, ServiceProvider services, SessionManager session) {
        instance = new Registry(context, services, session);
    }

    public static synchronized Registry getInstance() {
        return instance;
    }

    /**
     * Delegates to the services' preference store. Unlike the getters below, it is an instance
     * method.
     */
    public KeyValueStore getKeyValueStore() {
        return services.getPreferenceStore();
    }

    public static Context getContext() {
        return getInstance().context;
    }

    public static ServiceProvider getServices() {
        return getInstance().services;
    }

    public static SessionManager getSession() {
        return getInstance().session;
    }
}
