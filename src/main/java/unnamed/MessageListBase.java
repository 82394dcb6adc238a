/*
 * Shared controller that links a set of issues, a sync task and an optional BookView. Subclasses
 * decide how issues are stored, while this class drives syncing, matches the current issue and
 * forwards view actions. requestSync starts a sync through syncTask, and the task's callbacks
 * write, merge and display the fetched issues before clearing the loading flag. Most view calls
 * are skipped while no BookView is attached. setBookView and detach register and unregister this
 * object as the current issue's status listener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MessageListBase implements StatusListener, ListHost.Callback, SyncTask.SyncCallback {
    protected ServiceProvider provider;
    protected CoreManager core;
    protected UserRecord user;
    protected SyncTask syncTask;
    protected ListHost host;

    protected ConversationWriter writer;
    private BookView bookView;
    /**
     * True while a sync is in flight; set by requestSync or onStart and cleared by onResult or
     * onError.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    private RequestQueue requestQueue;

    public MessageListBase(ServiceProvider provider, CoreManager core,
                           UserRecord user, SyncTask syncTask, ConversationWriter writer) {

        this.provider = provider;
        this.core = core;
        this.user = user;
        this.syncTask = syncTask;
        this.writer = writer;

        requestQueue = core.getRequestQueue();
    }

    public void setHost(ListHost host) {
        this.host = host;
    }

    public boolean isLoading() {
        // Reports the view's own loading state, not the sync flag.
        return bookView != null && bookView.isLoading();
    }

    public abstract boolean hasMoreItems();

    public void bind(ContentFetcher fetcher) {
        fetcher.bind(bookView);
    }

    public void bind(ContentViewer view) {
        view.bind(bookView);
    }

    public void bind(AttachmentMessage message) {
        // The casts follow messageType; other attachment types are ignored.
        switch (message.messageType) {
            case ADMIN_IMAGE_ATTACHMENT:
                AdminImageAttachment details = (AdminImageAttachment) message;
                details.bind(bookView);
                break;
            case ADMIN_ATTACHMENT:
                AdminAttachment manager = (AdminAttachment) message;
                manager.download(bookView);
                break;
        }
    }

    public void showEmpty() {
        if (bookView != null)
            bookView.showEmpty();
    }

    public void focusSearch() {
        if (bookView != null)
            bookView.focusSearch();
    }

    public boolean matches(Issue matchIssue) {
        boolean equal = false;

        if (matchIssue != null) {
            Issue issue = getCurrent();

            if (issue != null) {
                // Matching order is the same object, then clientKey when the current issue has
                // one, else serverKey. Example: with an empty clientKey and serverKey "k", any
                // issue whose serverKey is "k" matches; if both keys are empty the result is
                // false.
                if (issue == matchIssue)
                    equal = true;
                else if (!StringUtils.isEmpty(issue.clientKey))
                    equal = issue.clientKey.equals(matchIssue.clientKey);
                else if (!StringUtils.isEmpty(issue.serverKey))
                    equal = issue.serverKey.equals(matchIssue.serverKey);
            }
        }

        return equal;
    }

    public void reload() {
        if (bookView != null) {
            loadIssues();
            bookView.hideProgress();
        }
    }

    public abstract MessageListBase.Kind getKind();

    public abstract void markCurrent();

    public abstract void loadIssues();

    public abstract Issue getCurrent();

    public abstract void registerListener(ListListener<Message3> listener);

    @Override
    public void onStatusChanged(ConversationStatus status) {
        if (bookView != null) {
            bookView.setSortOrder(status);
        }
    }

    public void openSelected() {
        Issue linkIssue = getCurrent();

        // Opens the current issue only when a host is set, the issue is not selectable and the
        // request queue is online.
        if (host != null && !linkIssue.isSelectable() && requestQueue.isOnline()) {
            host.openItem(this, linkIssue.clientKey);
        }
    }

    public void refreshHost() {
        if (host != null) {
            host.refresh();
        }
    }

    public boolean canOpen() {
        return host != null && host.isReady() && requestQueue.isOnline();
    }

    public void setBusy(boolean isBusy) {
        if (bookView != null) {
            bookView.setBusy(isBusy);
        }
    }

    public void setBookView(BookView bookView) {
        this.bookView = bookView;
        // getCurrent must already return an issue, so issues are loaded before a view is set; the
        // issue then reports status changes to onStatusChanged.
        getCurrent().setAssignment(this);
    }

    public void detach() {
        this.bookView = null;
        getCurrent().setAssignment((StatusListener) null);
    }

    public boolean isLoadNeeded() {
        return syncTask.needsSync();
    }

    public abstract void addIssue(Issue issue);

    public List<ListEntry> toEntries() {
        List<Issue> entries = getIssues();

        List<ListEntry> result = new ArrayList<>();

        if (!CollectionUtils.isEmpty(entries)) {
            int count = entries.size();

            for (int n = 0; n < count; n++) {
                Issue existing = entries.get(n);

                // Entries keep the order of getIssues, with position as the index and createdAt
                // taken from the issue's sync time.
                result.add(new ListEntry(
                        existing.remoteId,
                        n,
                        existing.getSubject(),
                        existing.getSyncTime(),
                        existing.priority,
                        existing.isSelectable(),
                        existing.resolution,
                        existing.reopened));
            }
        }

        return result;
    }

    public abstract List<Issue> getIssues();

    public abstract void mergeIssues(List<Issue> issues);

    public void requestSync() {
        // compareAndSet lets only one sync start until the flag is cleared.
        if (loading.compareAndSet(false, true)) {
            syncTask.sync(getPair(), this);
        }
    }

    public abstract SearchQuery getPair();

    @Override
    public void onResult(List<Issue> fetchedIssues, boolean downloaded) {
        if (bookView != null) {
            bookView.refreshList();
        }

        if (CollectionUtils.isEmpty(fetchedIssues)) {
            loading.set(false);

            if (bookView != null) {
                bookView.showResults(new ArrayList<>(), downloaded);
            }
        } else {
            List<Issue> selected = new ArrayList<>();

            for (Issue issue : fetchedIssues) {
                issue.lastModified = user.getUserId();
                // An issue counts as selected only when it matches the current issue and the
                // writer reports the current issue visible.
                boolean isSelected = matches(issue) && writer.isVisible(getCurrent());

                writer.write(issue, issue.events, isSelected);

                selected.add(issue);
            }

            // Merging happens before loading is cleared, so no new sync can start until the merge
            // is done.
            mergeIssues(selected);

            if (bookView != null) {
                bookView.showResults(selected, downloaded);
            }

            loading.set(false);
        }
    }

    @Override
    public void onError() {
        loading.set(false);

        if (bookView != null) {
            bookView.hideProgress();
        }
    }

    /**
     * Starting a sync marks loading, so requestSync starts no second sync until this one ends.
     */
    @Override
    public void onStart() {
        loading.set(true);

        if (bookView != null) {
            bookView.clearResults();
        }
    }

    protected SearchQuery toPair(Issue issue) {
        SearchQuery pair = null;

        if (issue != null) {
            String subject = issue.getSubject();
            // Without events the subject also serves as the timestamp, so an issue with subject S
            // and no events gives the query (S, S); otherwise the first event's ISO timestamp is
            // used.
            String timestamp = subject;

            if (!CollectionUtils.isEmpty(issue.events)) {
                Message3 top = issue.events.get(0);
                timestamp = top.getIsoTimestamp();
            }

            pair = new SearchQuery(subject, timestamp);
        }

        return pair;
    }

    public enum Kind {
        HISTORY, SINGLE
    }
}
