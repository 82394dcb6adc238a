/*
 * Applies the change callbacks of an issue update. The stored issue's row id and creator are
 * carried onto the updated copy, and messages are written through ConversationWriter. Row ids from
 * persisted messages are copied onto the retained ones.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Writes an update's changes: it keeps the stored issue's local ids, stores new messages and
 * keeps the row ids of updated ones.
 */
public class ConversationUpdater implements ConversationChangeListener {
    private final ConversationWriter writer;
    private final HttpRequest request;

    public ConversationUpdater(ConversationWriter writer, HttpRequest request) {
        this.writer = writer;
        this.request = request;
    }

    @Override
    public void onIssueChanged(Issue fromDb, Issue updatedCopy) {
        // Copying remoteId makes later writes target the existing row instead of adding one.
        updatedCopy.remoteId = fromDb.remoteId;
        updatedCopy.creator = fromDb.creator;
    }

    @Override
    public void onEventsChanged(Issue updatedCopy, List<Message3> issueEvents) {
        if (updatedCopy.remoteId == null) {
            // An issue without a row id is written through writeIssues before its messages.
            writer.writeIssues(Collections.singletonList(updatedCopy));
        }
        writer.writeMessages(updatedCopy, issueEvents);
    }

    @Override
    public void onMessagesChanged(List<Message3> persistentMessages, List<Message3> retainedWritableMessages) {
        // Lists are paired by index, so retainedWritableMessages must be at least as long as
        // persistentMessages.
        for (int i = 0; i < persistentMessages.size(); i++) {
            retainedWritableMessages.get(i).issueId = persistentMessages.get(i).issueId;
        }
    }
}
