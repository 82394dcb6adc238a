/*
 * Re-syncs a user: it resets the user's sync state in the network monitor's session, then asks
 * that session's sync job to start if it needs to. The reset always comes before the start check.
 */
package unnamed;

/**
 * Syncs a user again after their active conversation changed.
 */
public class UserSyncer {
    private final ServiceProvider config;
    private final CoreManager core;

    public UserSyncer(ServiceProvider config, CoreManager core) {
        this.config = config;
        this.core = core;
    }

    public void sync(UserRecord user, String updatedAt, String createdAt) {
        SessionManager2 session = core.getNetworkMonitor();
        session.resetSync(user);
        session.getSyncJob().startIfNeeded();
    }
}
