/*
 * Holds one issue, the first one returned by the cached sync task, and treats it as the current
 * issue. Fetched issues only add events to it: mergeIssues prepends the events of any fetched
 * issue with the same remoteId and drops the rest. addIssue ignores its argument.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public class SingleItemList extends MessageListBase {
    private Issue issue;

    public SingleItemList(ServiceProvider provider,
                          CoreManager core,
                          UserRecord user,
                          SingleConversationSyncTask syncTask,
                          ConversationWriter writer) {

        super(provider, core, user, syncTask, writer);
    }

    @Override
    public boolean hasMoreItems() {
        // Whether more can load is left to the writer's view of this issue.
        return writer.hasContent(issue);
    }

    @Override
    public MessageListBase.Kind getKind() {
        return Kind.SINGLE;
    }

    @Override
    public synchronized void loadIssues() {
        List<Issue> values = syncTask.loadCached();
        // Takes the first cached issue; an empty cache makes this throw.
        issue = values.get(0);
        issue.lastModified = user.getUserId();

        for (Message3 message : issue.events) {
            message.attach(core, provider);
        }
    }

    @Override
    public Issue getCurrent() {
        // Null until loadIssues has run.
        return issue;
    }

    @Override
    public void markCurrent() {
        writer.markSelected(issue, true);
    }

    @Override
    public void registerListener(ListListener<Message3> listener) {
        issue.events.setListener(listener);
        issue.registerObservers();
    }

    @Override
    public void addIssue(Issue issue) {
    }

    @Override
    public List<Issue> getIssues() {
        // Returns a one-element list, which holds null before loadIssues.
        return Collections.singletonList(issue);
    }

    @Override
    public void mergeIssues(List<Issue> targets) {
        int count = targets.size();

        for (int n = 0; n < count; n++) {
            Issue issue = targets.get(n);

            if (this.issue.remoteId.equals(issue.remoteId)) {
                this.issue.events.prependAll(issue.events);
            }
        }
    }

    @Override
    public SearchQuery getPair() {
        return toPair(issue);
    }
}
