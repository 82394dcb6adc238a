/*
 * Declares what a support session offers: creating chat, ticket, listener and sync-state objects,
 * lifecycle calls such as authenticate, connect and reset, event and status handling, and access
 * to its managers, settings and clients.
 */
package unnamed;

/**
 * The support session's public interface.
 */
public interface CoreApi {
    CoreManager getContainer();

    ChatSession newChat(ChatCallback cb);

    TicketSession newTicketSession(boolean z, Long l, TicketView v, boolean i);

    ListenerSubscription newListener(TaskCallback cb);

    Issue getLatestIssue();

    Issue getFirstIssue();

    SyncStateController newSyncState(RefreshCallback cb);

    boolean isRunning();

    boolean authenticate(AuthParams params);

    boolean logout();

    void connect();

    void disconnect();

    void syncUser();

    void resetTicketFlags();

    void handleEvent(TicketEvent apiEvent);

    void handleStatus(StatusUpdate status);

    void flushTracking();

    AnalyticsReporter getSyncManager();

    void startTracking();

    ListenerDispatcher getListenerDispatcher();

    void reset();

    SessionManager2 getSession();

    UploadManager getUploadManager();

    AccountManager getAccountManager();

    RequestQueue getRequestQueue();

    TicketSettings getTicketSettings();

    int getMinimumCount();

    /**
     * The result comes only through the callback, not as a return value.
     */
    void getPreferencesAsync(DualListener<MatchResult<Integer, Boolean>, Object> callback);

    TicketDelegate getDelegate();

    Settings2 getSettings();

    LocaleResolver getLocaleResolver();

    Preferences getPreferences();

    HttpClient getHttpClient();

    void clearIdempotentCache();

    void resetRealtime();

    SyncController getSyncController();

    void resumeSync();
}
