/*
 * Tracks per-user remote sync state and pulls history pages from the server. isSyncNeeded reports
 * whether a flag is stored for the user. fetchAndStore, which is synchronized, loads one history
 * page from the user's stored key, saves the page's hasMore flag, then merges the page's issues.
 */
package unnamed;

public class SyncManager {
    private ServiceProvider account;
    private CoreManager dao;
    private UserRecord threadKey;
    private IssueStore store;
    private SettingsStore2 syncState;
    private HistoryLoader fetcher;
    private IssueMerger syncer;

    public SyncManager(final ServiceProvider account, final CoreManager dao, final UserRecord threadKey, final ConversationWriter dataSource) {
        this.account = account;
        this.dao = dao;
        this.threadKey = threadKey;
        this.store = account.getIssueStore();
        this.syncState = account.getSettingsStore();
        this.fetcher = new HistoryLoader(account, dao, threadKey);
        this.syncer = new IssueMerger(account, dao, threadKey, dataSource);
    }

    public boolean isSyncNeeded() {
        return syncState.isStored(threadKey.getUserId());
    }

    public synchronized boolean fetchAndStore() {
        if (this.isSyncNeeded()) {
            String anchorPage = this.store.getKeyFor(threadKey.getUserId());
            if (StringUtils.isBlank(anchorPage)) {
                // Without a stored key no request is made and false is returned.
                return false;
            }
            IssuePage result;
            try {
                result = fetcher.loadHistory(anchorPage);
            } catch (ApiException apiEx) {
                // Auth errors are reported to the lifecycle before the exception is rethrown;
                // other errors are only rethrown.
                if (apiEx.errorType == ApiErrorCode.INVALID_AUTH_TOKEN || apiEx.errorType == ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED) {
                    dao.getLifecycle().onAuthError(threadKey, apiEx.errorType);
                }
                throw apiEx;
            }
            syncState.writeFlag(threadKey.getUserId(), result.hasMore);
            syncer.mergeIssues(result.issues);
            return true;
        }
        return false;
    }
}
