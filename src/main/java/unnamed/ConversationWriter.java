package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Prepares a user's conversations for display and merges and writes their changes to the issue
 * store. The selected issue is the one the screen works on.
 */
public class ConversationWriter {
    private final ServiceProvider provider;
    private final CoreManager core;
    private Issue selected;

    public ConversationWriter(ServiceProvider provider, CoreManager core) {
        this.provider = provider;
        this.core = core;
    }

    /**
     * Compares by reference; deselecting an issue that is not the selected one leaves the
     * selection unchanged.
     */
    public void markSelected(Issue issue, boolean isSelected) {
        if (isSelected) {
            selected = issue;
        } else if (selected == issue) {
            selected = null;
        }
    }

    public Issue getSelected() {
        return selected;
    }

    public boolean isVisible(Issue issue) {
        // By reference, not by key; null is never visible.
        return issue != null && issue == selected;
    }

    /**
     * Whether the issue is the selected one, by client key, else by server key.
     */
    public boolean matches(Issue issue) {
        if (selected == null || issue == null) {
            return false;
        }
        // A client key on the selected issue decides alone; the server key is only compared when
        // the selected issue has no client key.
        if (!StringUtils.isEmpty(selected.clientKey)) {
            return selected.clientKey.equals(issue.clientKey);
        }
        return !StringUtils.isEmpty(selected.serverKey) && selected.serverKey.equals(issue.serverKey);
    }

    /**
     * An issue without an issue or preissue id exists only here, not on the server.
     */
    public boolean contains(Issue issue) {
        // True for an issue that has neither key; the issue must not be null.
        return StringUtils.isEmpty(issue.clientKey) && StringUtils.isEmpty(issue.serverKey);
    }

    public void prepare(Issue issue) {
        TicketUtils.sortByCreated(issue.events);
    }

    /**
     * Attaches fetched messages so they can be shown and sent.
     */
    public void write(Issue issue, List<Message3> messages, boolean isSelected) {
        for (Message3 message : messages) {
            message.attach(core, provider);
        }
    }

    /**
     * Whether the store holds more messages of the issue than it shows.
     */
    public boolean hasContent(Issue issue) {
        // A missing count means false, as does a stored count no larger than the events held in
        // memory.
        Map<Long, Integer> counts = provider.getIssueStore().countEventsById(Collections.singletonList(issue.remoteId));
        Integer count = counts.get(issue.remoteId);
        return count != null && count > issue.events.size();
    }

    public void mergePreissues(Issue stored, Issue fetched, boolean live, ResultBuckets buckets) {
        mergeIssue(stored, fetched, live, buckets);
    }

    /**
     * Takes the fetched issue's state and merges its messages.
     */
    public void mergeIssue(Issue stored, Issue fetched, boolean live, ResultBuckets buckets) {
        // Keys are only overwritten with non-empty values, so a fetch without a key keeps the
        // stored one; the fields below are copied even when null.
        if (!StringUtils.isEmpty(fetched.clientKey)) {
            stored.clientKey = fetched.clientKey;
        }
        if (!StringUtils.isEmpty(fetched.serverKey)) {
            stored.serverKey = fetched.serverKey;
        }
        stored.title = fetched.title;
        stored.stage = fetched.stage;
        stored.resolution = fetched.resolution;
        stored.setSubject(fetched.getSubject());
        stored.setSyncTime(fetched.getSyncTime());
        mergeEvents(stored, live, fetched.events, buckets);
    }

    /**
     * A message already stored (by server id) is updated and goes to activeItems, a new one goes
     * to archivedItems; live also adds new messages to the issue's list.
     */
    public void mergeEvents(Issue stored, boolean live, List<Message3> messages, ResultBuckets buckets) {
        IssueStore store = provider.getIssueStore();
        for (Message3 message : messages) {
            // A message without a server id is always treated as new.
            Message3 existing = StringUtils.isEmpty(message.serverId) ? null : store.findEventByKey(message.serverId);
            // A match that belongs to another issue, or any match while the stored issue has no
            // remoteId, is taken as new and moved under this issue.
            if (existing != null && stored.remoteId != null && stored.remoteId.equals(existing.parentId)) {
                existing.copyFrom(message);
                buckets.activeItems.add(existing);
            } else {
                message.parentId = stored.remoteId;
                buckets.archivedItems.add(message);
                // live only changes the in-memory list; both buckets are filled either way.
                if (live) {
                    stored.events.add(message);
                }
            }
        }
    }

    public void writeIssues(List<Issue> issues) {
        IssueStore store = provider.getIssueStore();
        for (Issue issue : issues) {
            // Null remoteId means not yet stored: save it; otherwise only touch the existing row.
            if (issue.remoteId == null) {
                store.saveIssue(issue);
            } else {
                store.touchIssue(issue);
            }
        }
    }

    public void writeMessages(Issue issue, List<Message3> messages) {
        for (Message3 message : messages) {
            // Overwrites any parent the messages had before they are appended.
            message.parentId = issue.remoteId;
        }
        provider.getIssueStore().appendEvents(messages);
    }
}
