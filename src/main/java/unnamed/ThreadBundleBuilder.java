/*
 * Sorts each incoming issue's messages against the issue store. A message whose server id matches
 * a stored event counts as an update, filed with that event. Every other message counts as new.
 * The bundle also carries the user's watched threads and maps each issue to its sorted messages.
 */
package unnamed;

import java.util.List;

/**
 * Compares updates with the user's stored issues: a message whose server id is stored is an
 * update (beside the stored one in messages), any other message is new.
 */
public class ThreadBundleBuilder extends BundleBuilder {
    private final ServiceProvider provider;
    private final CoreManager core;
    private final UserRecord user;
    private final HttpRequest request;

    public ThreadBundleBuilder(ServiceProvider provider, CoreManager core, UserRecord user, HttpRequest request) {
        this.provider = provider;
        this.core = core;
        this.user = user;
        this.request = request;
    }

    @Override
    public ConversationBundle build(List<Issue> issues) {
        IssueStore store = provider.getIssueStore();
        ConversationBundle bundle = new ConversationBundle();
        bundle.threads = store.watchIssues(user.getUserId()).getValue();
        for (Issue issue : issues) {
            issue.lastModified = user.getUserId();
            ConversationMessages changes = new ConversationMessages();
            for (Message3 message : issue.events) {
                // An empty server id skips the store lookup, so such a message always lands in
                // events. A matched message and its stored event are appended in the same step,
                // keeping messages and updates paired by position.
                Message3 stored = StringUtils.isEmpty(message.serverId) ? null : store.findEventByKey(message.serverId);
                if (stored != null) {
                    changes.messages.add(stored);
                    changes.updates.add(message);
                } else {
                    changes.events.add(message);
                }
            }
            bundle.issues.add(issue);
            // Issues are map keys, so a repeated issue in the input replaces the earlier changes
            // here, even though bundle.issues lists it twice.
            bundle.messagesByIssue.put(issue, changes);
        }
        return bundle;
    }
}
