/*
 * Base for sync tasks that serve conversations from an IssueQuery and fall back to the SyncManager
 * for server pages. loadCached reads the first page from cache only; sync serves the cache while
 * the source is enabled, otherwise fetches and stores a page, re-enables the source and reads
 * again. notifyIfEmpty disables the source whenever a read yields no conversations or no events.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncTask {

    protected final IssueQuery source;
    private final long limit;
    protected final SyncManager syncManager;

    public SyncTask(final ServiceProvider account, IssueQuery sourceQuery, SyncManager syncManager, long defaultLimit) {
        this.source = sourceQuery;
        this.syncManager = syncManager;
        this.limit = defaultLimit;
    }

    /**
     * Checks if the Sync manager will try to sync data against cache and the server
     *
     * @return whether a sync is needed
     */
    public abstract boolean needsSync();

    /**
     * Does not trigger an api request
     *
     * @return local set of cached conversations and messages
     */
    public List<Issue> loadCached() {
        List<Issue> conversations = source.fetchIssues(null, null, limit);
        notifyIfEmpty(conversations);
        return conversations;
    }

    /**
     * Does nothing without a callback; a null query or no needed sync yields an empty result with
     * needsFetch false, and blank page keys end without any callback.
     */
    public synchronized void sync(SearchQuery threadQuery, SyncCallback callback) {
        if (callback != null) {
            if (threadQuery == null || !needsSync()) {
                callback.onResult(new ArrayList<>(), false);
                return;
            }
            // Nothing to do without both page keys
            if (StringUtils.isBlank(threadQuery.from) || StringUtils.isBlank(threadQuery.to)) {
                return;
            }
            callback.onStart();
            if (source.isEnabled()) {
                List<Issue> issues = source.fetchIssues(threadQuery.from, threadQuery.to, limit);
                notifyIfEmpty(issues);
                if (!CollectionUtils.isEmpty(issues)) {
                    // needsSync is asked again so the caller is told whether another sync is
                    // needed after this result.
                    callback.onResult(issues, needsSync());
                    return;
                }
            }
            if (!syncManager.isSyncNeeded()) {
                callback.onResult(new ArrayList<>(), false);
                return;
            }
            try {
                callback.onStart();
                //Calling into API syncer
                if (this.syncManager.fetchAndStore()) {
                    source.setEnabled(true);
                    List<Issue> issues = source.fetchIssues(threadQuery.from, threadQuery.to, limit);
                    notifyIfEmpty(issues);
                    callback.onResult(issues, needsSync());
                } else {
                    callback.onResult(new ArrayList<>(), needsSync());
                }
            } catch (ApiException e) {
                callback.onError();
            }
        }
    }

    /**
     * A total of zero events across all conversations disables the source too, e.g. two
     * conversations with empty event lists.
     */
    private void notifyIfEmpty(List<Issue> conversations) {
        if (CollectionUtils.isEmpty(conversations)) {
            source.setEnabled(false);
        }
        int messageCount = 0;
        for (Issue current : conversations) {
            messageCount = current.events.size() + messageCount;
        }
        if (messageCount == 0) {
            source.setEnabled(false);
        }
    }

    public interface SyncCallback {
        public void onError();

        public void onResult(List<Issue> conversations, boolean needsFetch);

        public void onStart();
    }
}
