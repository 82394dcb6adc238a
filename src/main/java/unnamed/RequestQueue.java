/*
 * Reads SDK settings from the service provider's preference store and writes in the server's
 * settings. It also keeps, in memory, the last ticket event for each current user id, which
 * findActiveTicket returns.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's settings as stored in the key-value store ("sdkLanguage", "sdkType", "showAgentName",
 * ...), with the updates the app and the server hand in.
 */
public class RequestQueue {
    private final CoreManager core;
    private final ServiceProvider config;
    private final Map<Long, TicketData> activeTickets = new HashMap<>();

    public RequestQueue(CoreManager core, ServiceProvider config) {
        this.core = core;
        this.config = config;
    }

    public String getString(String key) {
        return config.getPreferenceStore().getString(key);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return config.getPreferenceStore().getBooleanOr(key, false);
    }

    public boolean isFeatureEnabled(String key) {
        return getBoolean(key);
    }

    public boolean isScreenshotFeatureEnabled() {
        return getBoolean("allowUserAttachments");
    }

    public boolean isOnline() {
        return config.isOnline();
    }

    public synchronized void enqueue(TicketEvent event) {
        // Keyed by the current user's id from the network monitor. A later event for the same user
        // replaces the earlier one.
        activeTickets.put(core.getNetworkMonitor().getCurrentUser().getUserId(), event);
    }

    public void enqueue(StatusUpdate update) {
        // A null values map leaves the store unchanged, and syncRequested is not read here.
        if (update.values != null) {
            config.getPreferenceStore().putAll(update.values);
        }
    }

    public synchronized TicketData findActiveTicket(SessionManager2 session) {
        return activeTickets.get(session.getCurrentUser().getUserId());
    }
}
