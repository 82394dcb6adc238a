/*
 * Applies conversation changes to the issue currently selected in the writer and ignores changes
 * to any other issue. A resolution change is stored on the shown issue and passed to its
 * assignment listener. Incoming events are merged into the shown event list by server id: a match
 * is updated in place and any other event is attached and added. Message list changes are ignored.
 */
package unnamed;

import java.util.List;

/**
 * Shows an update of the selected issue on its screen: the new status goes to the issue's status
 * listener, new messages are added to its list and known ones updated.
 */
public class MessageUpdater implements ConversationChangeListener {
    /**
     * core and provider are handed to each new message before it joins the shown list.
     */
    private final CoreManager core;
    private final ServiceProvider provider;
    private final ConversationWriter writer;
    private final HttpRequest request;

    public MessageUpdater(CoreManager core, ServiceProvider provider, ConversationWriter writer, HttpRequest request) {
        this.core = core;
        this.provider = provider;
        this.writer = writer;
        this.request = request;
    }

    @Override
    public void onIssueChanged(Issue fromDb, Issue updatedCopy) {
        Issue shown = writer.getSelected();
        // Acts only when the update is for the selected issue and its resolution really differs,
        // so an unchanged resolution sends no notification.
        if (writer.matches(updatedCopy) && shown.resolution != updatedCopy.resolution) {
            shown.resolution = updatedCopy.resolution;
            // Without an assignment the new resolution is still stored, but nobody is notified.
            if (shown.assignment != null) {
                shown.assignment.onStatusChanged(updatedCopy.resolution);
            }
        }
    }

    @Override
    public void onEventsChanged(Issue updatedCopy, List<Message3> issueEvents) {
        if (!writer.matches(updatedCopy)) {
            return;
        }
        Issue shown = writer.getSelected();
        for (Message3 message : issueEvents) {
            Message3 known = null;
            // Scans the whole list, so when several shown events share the server id, the last one
            // wins. A message with an empty server id never matches and is always added as new.
            for (Message3 current : shown.events) {
                if (!StringUtils.isEmpty(message.serverId) && message.serverId.equals(current.serverId)) {
                    known = current;
                }
            }
            if (known != null) {
                known.updateFrom(message);
            } else {
                message.attach(core, provider);
                shown.events.add(message);
            }
        }
    }

    @Override
    public void onMessagesChanged(List<Message3> persistentMessages, List<Message3> retainedWritableMessages) {
    }
}
