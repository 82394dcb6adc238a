/*
 * Returns the one stored conversation with the fixed id, or an empty list if none exists. Its
 * events are narrowed by selectRecent using the to key and limit, then sorted by creation time;
 * the result is an immutable one-element list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A data source which returns only the single conversation with the given id
 */
public class SingleConversationSource extends IssueQuery {
    private Long conversationId;

    public SingleConversationSource(IssueStore store, Long conversationId) {
        super(store);
        this.conversationId = conversationId;
    }

    @Override
    public List<Issue> fetchIssues(String from, String to, long limit) {
        Issue baseIssue = store.findIssueById(this.conversationId);
        if (baseIssue == null) {
            return new ArrayList<>();
        }
        List<Message3> events = this.store.watchEvents(this.conversationId).get();
        baseIssue.setEvents(this.selectRecent(to, limit, events));
        TicketUtils.sortByCreated(baseIssue.events);
        return Collections.singletonList(baseIssue);
    }
}
