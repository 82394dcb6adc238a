/*
 * Callbacks for a stored conversation paired with its updated copy, and for its changed events and
 * messages.
 */
package unnamed;

import java.util.List;

public interface ConversationChangeListener {
    void onIssueChanged(Issue fromDb, Issue updatedCopy);
    void onEventsChanged(Issue updatedCopy, List<Message3> issueEvents);
    void onMessagesChanged(List<Message3> persistentMessages, List<Message3> retainedWritableMessages);
}
