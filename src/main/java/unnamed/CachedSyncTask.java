package unnamed;

/**
 * The main sync task, querying against the remote api and cached conversation data.
 */
public class CachedSyncTask extends SyncTask {
    public CachedSyncTask(final ServiceProvider account, final UserRecord threadKey,
                          SyncManager syncManager, long defaultLimit) {
        super(account, new CachedConversationSource(threadKey, account.getIssueStore()), syncManager, defaultLimit);
    }

    /**
     * A sync is needed while the cached source still yields data, or while the manager reports
     * more remote pages.
     */
    @Override
    public boolean needsSync() {
        return source.isEnabled() || syncManager.isSyncNeeded();
    }

}
