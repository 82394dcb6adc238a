/*
 * Works on the session manager's current session. authenticate identifies a valid user, logout
 * drops a registered user and queues a profile-clear task, and sync resets and restarts the
 * current user's sync.
 */
package unnamed;

/**
 * Logs users in and out of the support session.
 */
public class AuthSession {
    private final SessionManager sessionManager;
    private final CoreManager core;
    private final ServiceProvider config;

    public AuthSession(SessionManager sessionManager, CoreManager core, ServiceProvider config) {
        this.sessionManager = sessionManager;
        this.core = core;
        this.config = config;
    }

    public boolean authenticate(AuthParams params) {
        SessionManager2 session = sessionManager.getSession();
        if (!AuthValidator.isValid(params)) {
            return false;
        }
        // Identifying again is skipped when the session already holds the identity in these
        // params.
        if (!session.matchesIdentity(params)) {
            session.identify(params);
        }
        return true;
    }

    /**
     * Removes the registered user, queues the clearing of their server profile and goes back to
     * the anonymous user.
     */
    public boolean logout() {
        final SessionManager2 session = sessionManager.getSession();
        UserRecord user = session.getCurrentUser();
        // Anonymous users cannot log out, and a failed removal also returns false before anything
        // is queued.
        if (user.isAnonymous() || !session.removeUser(user)) {
            return false;
        }
        config.getLocaleStore().addTask(new ProfileClearRecord(null, user.getIdentifier(), user.getAlias(),
                user.getAuthToken(), user.getAppId(), TaskStatus.NOT_STARTED));
        // Restores a current user right after the removal. The clear event then runs on the core's
        // parallel executor, so logout returns before that event is handled.
        session.ensureUser();
        core.executeParallel(new Task() {
            @Override
            public void run() {
                session.onEvent(HttpClient.SdkEvent.CLEAR_USER);
            }
        });
        return true;
    }

    public void sync() {
        SessionManager2 session = sessionManager.getSession();
        session.resetSync(session.getCurrentUser());
        session.getSyncJob().startIfNeeded();
    }
}
