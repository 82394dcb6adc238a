/*
 * Keeps every issue of the user's history in one list, guarded by the object's lock. getCurrent
 * takes the last entry and getPair builds the next sync query from the first. Sync results merge
 * in through mergeIssues: events of known issues are prepended, and unknown issues go to the
 * front.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryList extends MessageListBase {
    private List<Issue> issues = new ArrayList<>();

    public HistoryList(ServiceProvider provider,
                       CoreManager core,
                       UserRecord user,
                       CachedSyncTask syncTask,
                       ConversationWriter writer) {

        super(provider, core, user, syncTask, writer);
    }

    @Override
    public boolean hasMoreItems() {
        // Always reports more items, so paging never stops on its own.
        return true;
    }

    @Override
    public MessageListBase.Kind getKind() {
        return Kind.HISTORY;
    }

    @Override
    public synchronized void loadIssues() {
        // Replaces the whole list with the cached issues, then stamps, prepares and attaches each
        // one.
        issues = syncTask.loadCached();

        for (Issue issue : issues) {
            issue.lastModified = user.getUserId();
            writer.prepare(issue);

            for (Message3 message : issue.events) {
                message.attach(core, provider);
            }
        }
    }

    @Override
    public synchronized Issue getCurrent() {
        // Throws when the list is empty, so loadIssues or addIssue must run first.
        return issues.get(issues.size() - 1);
    }

    @Override
    public synchronized void markCurrent() {
        long mostRecent = getCurrent().remoteId;

        for (Issue issue : issues) {
            // Only issues whose remoteId equals the current one are marked true; all others are
            // marked false.
            boolean delta = issue.remoteId.equals(mostRecent);
            writer.markSelected(issue, delta);
        }
    }

    @Override
    public synchronized void registerListener(ListListener<Message3> listener) {
        for (Issue issue : issues) {
            issue.events.setListener(listener);
            issue.registerObservers();
        }
    }

    @Override
    public synchronized void addIssue(Issue issue) {
        issue.setAssignment(this);

        issues.add(issue);
    }

    @Override
    public synchronized List<Issue> getIssues() {
        // Returns a copy so callers can iterate without holding the lock.
        return new ArrayList<>(issues);
    }

    @Override
    public synchronized void mergeIssues(List<Issue> targets) {
        Map<Long, Issue> remote = new HashMap<>();

        for (Issue issue : issues) {
            remote.put(issue.remoteId, issue);
        }

        int count = targets.size();

        List<Issue> newItems = new ArrayList<>();

        for (int n = 0; n < count; n++) {
            Issue issue = targets.get(n);
            Issue pending = remote.get(issue.remoteId);

            if (pending != null) {
                pending.events.prependAll(issue.events);
            } else {
                newItems.add(issue);
            }
        }

        if (!CollectionUtils.isEmpty(newItems)) {
            // Example: list [A(1), B(2)] and targets [C(3), A(1)] give [C, A, B], with the fetched
            // events of A prepended to A.
            issues.addAll(0, newItems);
        }
    }

    @Override
    public synchronized SearchQuery getPair() {
        return !CollectionUtils.isEmpty(issues) ? toPair(issues.get(0)) : null;
    }
}
