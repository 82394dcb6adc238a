package unnamed;

/**
 * A single access point for the services the SDK uses across platform, storage, networking and
 * notifications.
 */
public interface ServiceProvider {

    String getAppId();

    String getApiKey();

    String getPlatformId();

    PlatformInfo getPlatformInfo();

    KeyValueStore getPreferenceStore();

    DataSerializer getDataSerializer();

    NetworkClient getNetworkClient();

    StorageAdapter getStorageAdapter();

    /**
     * Returns the same storage adapter as {@link #getStorageAdapter()}.
     */
    ConfigStorageAdapter getStorageAdapterAsConfig();

    /**
     * Returns a new model factory on every call.
     */
    ModelFactory createModelFactory();

    /**
     * Returns a new request factory on every call.
     */
    RequestFactory createRequestFactory();

    StringStore getStringStore();

    ConversationStore getConversationStore();

    IssueCache getIssueCache();

    SettingsStore2 getSettingsStore();

    PushStore getPushStore();

    TokenProvider getMainThreadStore();

    MessageDao getSessionStore();

    UserPropertyApi getUserStore();

    TaskRepository getConfigStore();

    PreferenceStore getDownloadQueue();

    EventStoreApi getAnalyticsTracker();

    Clock getClock();

    boolean isOnline();

    TaskDao getLocaleStore();

    AuthDataStore getAuthStore();

    LogStore getLogStore();

    TaskWrapper getDownloadHandler();

    Fetcher getAttachmentDownloader();

    String formatText(String input);

    String saveAttachment(String attachmentId);

    void submitReport(Report content);

    /**
     * Returns the minimum number of characters required to submit an issue.
     */
    int getMinIssueChars();

    void showNotification(
            Long id,
            String name,
            int count,
            String description,
            boolean details);

    void markNotified(String id);

    /**
     * Accepts Object so that callers need not depend on the platform Context type.
     */
    void setContext(Object obj);

    /**
     * Returns whether the current thread is the main thread.
     */
    boolean isMainThread();

    boolean isFeatureEnabled(String feature);

    AnalyticsStore getAnalyticsStore();

    IdMapper getIdMapper();

    String encode(String filePath);

    IssueStore getIssueStore();

    ConversationParser getParser();

    Device getDevice();

    boolean isLocalFileValid(String url);
}
