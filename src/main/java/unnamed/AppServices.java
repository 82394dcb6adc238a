/*
 * Supplies the stores, network and storage clients and platform helpers that ServiceProvider
 * callers ask for, all built on one application Context. The constructor eagerly builds the shared
 * KeyValueStore and the components that depend only on it or on LocalDatabase. The rest are
 * created on first request in synchronized getters and then reused, so each lazily built object
 * exists once per instance. Several lazy components are also built over the KeyValueStore returned
 * by getPreferenceStore, so they share one backing store. An optional override Context, set
 * through setContext, takes precedence over the application Context for resource lookup and
 * notification building.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.net.URLConnection;

public class AppServices implements ServiceProvider {

    private final String appId;
    private final String apiKey;
    private final String platformId;

    private final Context appContext;
    /**
     * Set through setContext. When non-null, it replaces appContext for reading resources in
     * getMinIssueChars and for building notifications in showNotification.
     */
    private Context overrideContext;

    private PlatformInfo platformInfo;
    private KeyValueStore keyValueStore;
    private SettingsStore2 settingsStore;
    /**
     * Backs getNetworkClient. It stays null until that getter first runs, as do the other fields
     * here that the constructor leaves unset.
     */
    private NetworkClient sessionStore;
    private MessageDao userStore;
    private ConversationStore conversationStore;
    private StringStore stringStore;
    private DataSerializer serializer;
    private StorageAdapter storageAdapter;
    private IssueCache issueCache;
    private TaskRepository configStore;
    private LogStore preferenceStore;
    private UserMetaStore mainThreadStore;
    private TaskDao localeStore;
    private AuthDataStore downloadQueue;
    private Fetcher attachmentDownloader;
    private PreferenceStore analyticsTracker;
    private UserPropertyApi authStore;
    private TaskWrapper downloadHandler;
    private NetworkHelper networkClient;
    private PushStore pushStore;
    private EventStoreApi clockStore;
    private AnalyticsStore analyticsStore;
    private IssueStore issueStore;

    public AppServices(Context context, String appId, String apiKey, String platformId) {
        this.appContext = context;
        this.appId = appId;
        this.apiKey = apiKey;
        this.platformId = platformId;
        // Created first because platform info, user metadata, strings and conversations below are
        // all built over this store, and the lazy getters reuse it through getPreferenceStore.
        this.keyValueStore = new SharedKeyValueStore(context);
        this.settingsStore = new DefaultAppSettings();

        AndroidPlatformInfo info = new AndroidPlatformInfo(context, keyValueStore, settingsStore);
        // initialize runs before the object is stored, so getPlatformInfo never hands out an
        // instance that skipped it; if initialize throws, construction fails.
        info.initialize();
        this.platformInfo = info;
        this.configStore = new TaskRepositoryImpl(LocalDatabase.getInstance(context));
        this.mainThreadStore = new UserMetaStore(keyValueStore);
        this.localeStore = new TaskDaoImpl(LocalDatabase.getInstance(context));
        this.serializer = new DefaultDataSerializer();
        this.stringStore = new PersistentStringStore(keyValueStore);
        this.conversationStore = new PreferenceConversationStore(keyValueStore);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public String getPlatformId() {
        return platformId;
    }

    @Override
    public PlatformInfo getPlatformInfo() {
        return platformInfo;
    }

    @Override
    public synchronized NetworkClient getNetworkClient() {
        // Synchronized on this instance, so concurrent first calls build only one client and later
        // calls return the cached one; the other lazy getters follow the same pattern.
        if (sessionStore == null) {
            sessionStore = new AndroidNetworkClient(appContext, getPreferenceStore());
        }
        return sessionStore;
    }

    @Override
    public synchronized StorageAdapter getStorageAdapter() {
        if (storageAdapter == null) {
            storageAdapter = new AndroidStorageAdapter(appContext);
        }
        return storageAdapter;
    }

    @Override
    public synchronized ConfigStorageAdapter getStorageAdapterAsConfig() {
        // Shares the storageAdapter field with getStorageAdapter, so whichever runs first creates
        // the instance both return. The cast requires that instance to implement
        // ConfigStorageAdapter, otherwise a ClassCastException is thrown.
        if (storageAdapter == null) {
            storageAdapter = new AndroidStorageAdapter(appContext);
        }
        return (ConfigStorageAdapter) storageAdapter;
    }

    @Override
    public ConversationStore getConversationStore() {
        return conversationStore;
    }

    @Override
    public StringStore getStringStore() {
        return stringStore;
    }

    @Override
    public synchronized IssueCache getIssueCache() {
        if (issueCache == null) {
            // Built over the shared KeyValueStore, not over the PreferenceStore returned by
            // getDownloadQueue.
            issueCache = new PreferenceIssueCache(getPreferenceStore());
        }
        return issueCache;
    }

    @Override
    public SettingsStore2 getSettingsStore() {
        return settingsStore;
    }

    @Override
    public ModelFactory createModelFactory() {
        return new DefaultModelFactory();
    }

    @Override
    public RequestFactory createRequestFactory() {
        return new DefaultRequestFactory();
    }

    @Override
    public synchronized AuthDataStore getAuthStore() {
        if (downloadQueue == null) {
            // Takes the private NetworkHelper, not the NetworkClient from getNetworkClient. The
            // nested synchronized call is reentrant on the same lock, so it cannot deadlock here.
            downloadQueue = new DefaultAuthDataStore(getNetworkClientLazy());
        }
        return downloadQueue;
    }

    @Override
    public KeyValueStore getPreferenceStore() {
        return keyValueStore;
    }

    @Override
    public DataSerializer getDataSerializer() {
        return serializer;
    }

    @Override
    public TokenProvider getMainThreadStore() {
        return mainThreadStore;
    }

    @Override
    public TaskRepository getConfigStore() {
        return configStore;
    }

    @Override
    public TaskDao getLocaleStore() {
        return localeStore;
    }

    @Override
    public synchronized PreferenceStore getDownloadQueue() {
        if (analyticsTracker == null) {
            analyticsTracker = new DefaultPreferenceStore(getPreferenceStore());
        }
        return analyticsTracker;
    }

    @Override
    public synchronized LogStore getLogStore() {
        if (preferenceStore == null) {
            preferenceStore = new PreferenceLogStore(getPreferenceStore());
        }
        return preferenceStore;
    }

    @Override
    public boolean isMainThread() {
        // Looper.myLooper() is null on a thread without a looper, so such a thread counts as not
        // the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Wrapped tasks are posted to the main thread when run.
     */
    @Override
    public synchronized TaskWrapper getDownloadHandler() {
        if (downloadHandler == null) {
            downloadHandler = new TaskWrapper() {
                @Override
                public Task wrap(final Task task) {
                    // The returned task never runs the original itself. Each run posts it to the
                    // main looper's queue and returns at once, so the wrapped task finishes later
                    // on the main thread, even when run is called from the main thread.
                    return new Task() {
                        @Override
                        public void run() {
                            // A new Handler is made on every run. Binding it to
                            // Looper.getMainLooper() rather than the caller's looper is what
                            // routes the task to the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    task.run();
                                }
                            });
                        }
                    };
                }
            };
        }
        return downloadHandler;
    }

    @Override
    public synchronized Fetcher getAttachmentDownloader() {
        if (attachmentDownloader == null) {
            attachmentDownloader = new AttachmentDownloader(appContext, getPreferenceStore());
        }
        return attachmentDownloader;
    }

    @Override
    public String formatText(String text) {
        return TextFormatter.format(text);
    }

    /**
     * Falls back to the given path when nothing was saved or saving failed.
     */
    @Override
    public String saveAttachment(String url) {
        String path = null;
        try {
            // Only IOException is caught here, and it is logged before the fallback; any other
            // exception reaches the caller.
            path = AttachmentUtil.saveAttachment(url);
            if (path == null) {
                path = url;
            }
        } catch (IOException exc) {
            Logger.error("AndroidPlatform", "Saving attachment", exc);
            path = url;
        }
        return path;
    }

    @Override
    public void submitReport(Report model) {
        try {
            AttachmentUtil.saveReport(model);
        } catch (Exception exc) {
            // Any exception, checked or unchecked, is passed through ApiException.wrap and the
            // result is thrown. Because the method declares no checked exceptions, what is thrown
            // must be unchecked.
            throw ApiException.wrap(exc);
        }
    }

    @Override
    public int getMinIssueChars() {
        // The override Context wins when set, so resources come from whatever Context was last
        // passed to setContext.
        return (overrideContext != null ? overrideContext : appContext).
                getResources().
                getInteger(R.integer.hs__issue_description_min_chars);
    }

    @Override
    public void showNotification(
            Long id,
            String title,
            int count,
            String message,
            boolean countEnabled) {
        // Only the builder's Context honors the override; the channel setup and the display call
        // below always use appContext.
        Context context = overrideContext != null ? overrideContext : ScreenUtils.resolveContext(appContext);
        NotificationCompat.Builder builder = NotificationFactory.createBuilder(context, id, title, count, message);
        // A null builder from NotificationFactory means nothing is shown and no count event is
        // logged.
        if (builder != null) {
            Notification notification = builder.build();
            notification = new NotificationChannelHelper(appContext).
                    applyChannel(notification, NotificationChannelHelper.ChannelType.SUPPORT);
            ScreenUtils.showNotification(appContext, title, notification);
            if (countEnabled) {
                // Concatenating with an empty string turns the int into its decimal form; for
                // example, 3 becomes "3".
                IntentHooks.logEvent("didReceiveInAppNotificationCount", count + "");
            }
        }
    }

    @Override
    public void markNotified(String id) {
        ScreenUtils.setNotificationState(appContext, id, 1);
    }

    @Override
    public Clock getClock() {
        return ClockProvider.getClock();
    }

    @Override
    public boolean isOnline() {
        return NetworkUtil.isOnline(appContext);
    }

    @Override
    public void setContext(Object heldContext) {
        // Null clears the override. A non-null value that is not a Context is ignored and leaves
        // any earlier override in place.
        if (heldContext == null) {
            overrideContext = null;
        } else if (heldContext instanceof Context) {
            overrideContext = (Context) heldContext;
        }
    }

    @Override
    public synchronized EventStoreApi getAnalyticsTracker() {
        if (clockStore == null) {
            // Like getUserStore and getSessionStore, this store is built over
            // LocalDatabase.getInstance(appContext).
            clockStore = new EventStore(LocalDatabase.getInstance(appContext));
        }
        return clockStore;
    }

    @Override
    public synchronized UserPropertyApi getUserStore() {
        if (this.authStore == null) {
            this.authStore = new UserPropertyStore(LocalDatabase.getInstance(appContext));
        }
        return authStore;
    }

    @Override
    public synchronized MessageDao getSessionStore() {
        if (this.userStore == null) {
            this.userStore = new MessageStore(LocalDatabase.getInstance(appContext));
        }
        return userStore;
    }

    @Override
    public boolean isFeatureEnabled(String feat) {
        // Same check as isLocalFileValid: both pass their argument unchanged, with appContext, to
        // ContentUriUtils.canOpenContentUri.
        return ContentUriUtils.canOpenContentUri(appContext, feat);
    }

    @Override
    public synchronized PushStore getPushStore() {
        if (pushStore == null) {
            pushStore = new StoreAdapter(appContext);
        }
        return pushStore;
    }

    /**
     * Private lazy helper used only by getAuthStore. It is separate from the NetworkClient cached
     * in sessionStore.
     */
    private synchronized NetworkHelper getNetworkClientLazy() {
        if (networkClient == null) {
            networkClient = new NetworkHelper(appContext);
        }
        return networkClient;
    }

    @Override
    public synchronized AnalyticsStore getAnalyticsStore() {
        if (analyticsStore == null) {
            analyticsStore = new PreferenceAnalyticsStore(getPreferenceStore());
        }
        return analyticsStore;
    }

    @Override
    public IdMapper getIdMapper() {
        // Returns a new IdMapper on each call; getParser and getDevice below likewise return fresh
        // objects.
        return new IdMapper();
    }

    /**
     * The content type of the file, sent with it when it is uploaded.
     */
    @Override
    public String encode(String filePath) {
        // The guess comes from the file name's extension alone, without reading the file. A name
        // whose extension is not recognized yields application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(filePath);
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public synchronized IssueStore getIssueStore() {
        if (issueStore == null) {
            issueStore = new ConversationDAO(appContext);
        }
        return issueStore;
    }

    @Override
    public ConversationParser getParser() {
        return new ConversationParser();
    }

    @Override
    public Device getDevice() {
        return new Device(appContext);
    }

    @Override
    public boolean isLocalFileValid(String url) {
        return ContentUriUtils.canOpenContentUri(appContext, url);
    }
}
