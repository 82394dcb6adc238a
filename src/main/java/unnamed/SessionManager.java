/*
 * Core API facade built on one CoreManager that the constructor creates from the ServiceProvider.
 * Every collaborator, such as the session, task runner, request queue, analytics reporter and
 * upload manager, is fetched from that container once and kept. The ticket delegate is instead
 * looked up again on each call through the realtime manager. Work runs either on the calling
 * thread through the TaskWrapper or in the background through container.executeParallel. The
 * running flag is changed only by connect and disconnect, which also notify the dispatcher.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SessionManager implements CoreApi {
    /*package*/ final ServiceProvider config;

    private SessionManager2 session;
    private CoreManager container;
    /*package*/ final RequestQueue eventBus;
    /*package*/ final AnalyticsReporter syncManager;
    private final UploadManager storage;
    private boolean running = false;
    private final TaskWrapper taskRunner;

    /**
     * Builds its own CoreManager, so two SessionManager instances never share container state.
     */
    public SessionManager(final ServiceProvider conf) {
        this.config = conf;
        this.container = new CoreManager(conf);
        this.session = container.getNetworkMonitor();
        this.taskRunner = container.getParallelExecutor();
        this.eventBus = container.getRequestQueue();
        this.syncManager = container.getStorage();
        this.storage = container.getUploadManager();
    }

    @Override
    public CoreManager getContainer() {
        return container;
    }

    @Override
    public ChatSession newChat(ChatCallback cb) {
        return new ChatSession(config, container, getDelegate(), cb);
    }

    @Override
    public TicketSession newTicketSession(boolean z, Long l, TicketView v, boolean i) {
        // The request body comes from the delegate that is current at this moment, and the same
        // lookup supplies the delegate passed to the session.
        final RequestBody f = getDelegate().createRequestBody(z, l);
        return new TicketSession(config, container, getDelegate(), f, v, z, i);
    }

    @Override
    public ListenerSubscription newListener(final TaskCallback cb) {
        return new ListenerSubscription(container, cb);
    }

    @Override
    public Issue getLatestIssue() {
        return getDelegate().getLatest();
    }

    @Override
    public Issue getFirstIssue() {
        return getDelegate().getFirst();
    }

    @Override
    public SyncStateController newSyncState(RefreshCallback cb) {
        return new SyncStateController(config, container, getSession().getSyncJob(), cb);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public synchronized boolean authenticate(final AuthParams params) {
        // Each call builds a fresh AuthSession and keeps no authentication state here;
        // synchronized only keeps authenticate and logout on this instance from running at the
        // same time.
        return new AuthSession(this, container, config).authenticate(params);
    }

    @Override
    public synchronized boolean logout() {
        return new AuthSession(this, container, config).logout();
    }

    @Override
    public void connect() {
        // The flag is set before listeners are told, so a listener that calls isRunning() during
        // the notification already sees the new state.
        running = true;
        getListenerDispatcher().notifyConnected();
    }

    @Override
    public void disconnect() {
        running = false;
        getListenerDispatcher().notifyDisconnected();
    }

    @Override
    public void syncUser() {
        // Runs through runTask, which calls run() on the wrapper directly in the caller's thread
        // instead of handing the task to an executor.
        runTask(new Task() {
            @Override
            public void run() {
                UserRecord current = session.getCurrentUser();
                TicketData latestIssue = eventBus.findActiveTicket(session);
                // With no active ticket for the session, no sync happens; otherwise the ticket's
                // updatedAt and createdAt are passed to the syncer for the current user.
                if(latestIssue != null) {
                    new UserSyncer(config, container).sync(current, latestIssue.updatedAt, latestIssue.createdAt);
                }
            }
        });
    }

    @Override
    public void resetTicketFlags() {
        getTicketSettings().setEnabled(false);
    }

    @Override
    public void handleEvent(final TicketEvent apiEvent) {
        eventBus.enqueue(apiEvent);
    }

    @Override
    public void handleStatus(StatusUpdate status) {
        eventBus.enqueue(status);
        // syncRequested is a Boolean, so the null check avoids an unboxing NullPointerException; a
        // sync starts only when it is explicitly true, and only after the status has been queued.
        if (status.syncRequested != null && status.syncRequested) {
            new AuthSession(this, container, config).sync();
        }
    }

    @Override
    public void flushTracking() {
        runTask(new Task() {
            @Override
            public void run() {
                // Guarded because the container may return a null reporter; startTracking has the
                // same guard.
                if (syncManager != null) {
                    syncManager.flushPending(getSession().getCurrentUser());
                }
            }
        });
    }

    @Override
    public AnalyticsReporter getSyncManager() {
        return syncManager;
    }

    @Override
    public void startTracking() {
        runTask(new Task() {
            @Override
            public void run() {
                if (syncManager != null) {
                    syncManager.trackAppStart(getSession().getCurrentUser());
                }
            }
        });
    }

    @Override
    public ListenerDispatcher getListenerDispatcher() {
        return container.getDispatcher();
    }

    @Override
    public void reset() {
        getSettings();
        getSession();
        getDelegate();
        getSession().getSyncJob();
        getSyncManager();
        // The only step here that changes anything is clearing the HTTP client.
        container.getHttpClient().clear();
    }

    @Override
    public SessionManager2 getSession() {
        return session;
    }

    @Override
    public UploadManager getUploadManager() {
        return storage;
    }

    @Override
    public AccountManager getAccountManager() {
        return container.getAccountManager();
    }

    @Override
    public RequestQueue getRequestQueue() {
        return eventBus;
    }

    @Override
    public TicketSettings getTicketSettings() {
        return getDelegate().getSettings();
    }

    @Override
    public int getMinimumCount() {
        return getDelegate().getCount();
    }

    @Override
    public void getPreferencesAsync(final DualListener<MatchResult<Integer, Boolean>, Object> callback) {
        container.executeParallel(new Task() {
            @Override
            public void run() {
                MatchResult<Integer, Boolean> count = null;
                // The finally block means the callback is invoked even if loadResult throws; count
                // is then still null, so reject(null) runs and the exception continues after it.
                try {
                    count = getDelegate().loadResult();
                } finally {
                    if (callback != null) {
                        // A result is accepted only when it exists and its first value is zero or
                        // more. For example, first = 3 leads to accept, while first = -1 or a null
                        // result leads to reject.
                        if (count != null && count.first >= 0) {
                            callback.accept(count);
                        } else {
                            callback.reject(count);
                        }
                    }
                }
            }
        });
    }

    @Override
    public TicketDelegate getDelegate() {
        return getTaskFactory().currentEntry();
    }

    @Override
    public Settings2 getSettings() {
        return container.getSettings();
    }

    @Override
    public LocaleResolver getLocaleResolver() {
        return container.getDownloader();
    }

    @Override
    public Preferences getPreferences() {
        return container.getPreferences();
    }

    @Override
    public HttpClient getHttpClient() {
        return container.getHttpClient();
    }

    @Override
    public void clearIdempotentCache() {
        container.executeParallel(new Task() {
            @Override
            public void run() {
                PostRequest request = new PostRequest("/clear-idempotent-cache/", container, config);
                Interceptor factory = new TimestampRetryHandler(request, config);
                Set<String> ids = config.getDownloadQueue().getKeys();
                // With no stored keys, no request is sent and nothing is cleared.
                if (!ids.isEmpty()) {
                    // All stored ids are joined into one value and sent in a single request under
                    // the request_ids parameter.
                    String idsToClear = config.getDataSerializer().joinCollection(ids);
                    Map<String, String> args = new HashMap<>();
                    args.put("request_ids", idsToClear);
                    final RequestSession p = new RequestSession(args);
                    factory.execute(p);
                    // The keys are cleared only after execute returns, so if the request throws
                    // they remain stored for a later call.
                    config.getDownloadQueue().clearPrefs();
                }
            }
        });
    }

    @Override
    public void resetRealtime() {
        container.getRealtimeManager().refreshAll();
    }

    /**
     * Its current entry is the TicketDelegate that getDelegate returns on every call.
     */
    ConversationCache getTaskFactory() {
        return container.getRealtimeManager();
    }

    @Override
    public SyncController getSyncController() {
        return container.getSyncController();
    }


    private void runTask(Task task) {
        taskRunner.wrap(task).run();
    }

    @Override
    public void resumeSync() {
        // Sync state is reset before the sync job is asked to start, so startIfNeeded decides from
        // a cleared state.
        getSession().resetAllSync();
        getSession().getSyncJob().startIfNeeded();
    }
}
