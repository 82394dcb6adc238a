/*
 * Models one conversation issue with its keys, status flags, timestamps and an observable list of
 * message events. setEvents may move a requested resolution to accepted or rejected, based on the
 * latest confirmation message. registerObservers subscribes the issue to its events, so that
 * update writes a changed event back into the list. setRemoteId pushes the id into each event's
 * parentId, and copy builds the field-by-field duplicate that duplicate() returns.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class Issue implements TextProvider, Copyable, Observer {
    public Long remoteId;
    public String clientKey;
    public String serverKey;
    public String creator;
    public String eventTime;
    public String kind;
    public String title;
    public String reason;
    public StatusListener assignment;
    public ConversationStatus resolution;
    public IssueStatus status = IssueStatus.NONE;
    public String ownerName;
    public String locale;
    public String category;
    public String priority;
    public List<String> labels;
    public String stage;
    public String subject;
    public ObservableList<Message3> events = new ObservableList<>();
    public int replyCount;
    public boolean visible;
    public boolean archived;
    public boolean escalated;
    public boolean pinned;
    public boolean starred;
    public boolean deleted;
    public boolean urgent;
    public boolean reopened;
    public boolean finished;
    public final Map<String,ReopenRequestMessage> attachments;
    public long lastModified;
    public long resolvedAt;
    public long syncTime;
    public String milestone;

    /**
     * Copies every field. labels ends up as the same list object, while attachments and events go
     * through MessageListUtils.copyOf.
     */
    private Issue(Issue t) {
        this.remoteId = t.remoteId;
        this.clientKey = t.clientKey;
        this.serverKey = t.serverKey;
        this.creator = t.creator;
        this.title = t.title;
        this.resolution = t.resolution;
        this.stage = t.stage;
        this.ownerName = t.ownerName;
        this.labels = t.labels;
        this.milestone = t.milestone;
        this.category = t.category;
        this.kind = t.kind;
        this.priority = t.priority;
        this.visible = t.visible;
        this.locale = t.locale;
        this.archived = t.archived;
        this.starred = t.starred;
        this.status = t.status;
        this.replyCount = t.replyCount;
        this.eventTime = t.eventTime;
        this.finished = t.finished;
        this.lastModified = t.lastModified;
        this.resolvedAt = t.resolvedAt;
        this.reason = t.reason;
        this.urgent = t.urgent;
        this.reopened = t.reopened;
        this.escalated = t.escalated;
        this.subject = t.subject;
        this.syncTime = t.syncTime;
        this.pinned = t.pinned;
        this.assignment = t.assignment;
        this.deleted = t.deleted;
        this.attachments = MessageListUtils.copyOf(t.attachments);
        this.events = MessageListUtils.copyOf(t.events);
    }

    /**
     * remoteId, the keys and the flags not passed here keep their defaults. attachments starts as
     * an empty map and events as an empty ObservableList.
     */
    public Issue(String title, ConversationStatus resolution, String subject, long time, String kind, String priority, String locale, boolean public_, String stage, String userId) {
        this.title = title;
        this.subject = subject;
        this.syncTime = time;
        this.kind = kind;
        this.priority = priority;
        this.locale = locale;
        this.visible = public_;
        this.resolution = resolution;
        this.stage = stage;
        this.ownerName = userId;

        attachments = new HashMap<>();
    }

    /**
     * Only events already in the list get the id, so events added later need their parentId set
     * separately.
     */
    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
        for (final Message3 event : events) {
            event.parentId = this.remoteId;
        }
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * A value that StringUtils.isEmpty accepts is ignored, and the current subject is kept.
     */
    public void setSubject(String subject) {
        if (!StringUtils.isEmpty(subject)) {
            this.subject = subject;
        }
    }

    @Override
    public boolean isSelectable() {
        // Only the stage "preissue" counts, and a null stage yields false because equals is called
        // on the literal.
        if ("preissue".equals(stage)) {
            return true;
        }

        return false;
    }

    /**
     * For display, the subtitle is clientKey, the title is serverKey and the description is
     * ownerName.
     */
    @Override
    public String getSubtitle() {
        return clientKey;
    }

    @Override
    public String getTitle() {
        return serverKey;
    }

    @Override
    public String getDescription() {
        return ownerName;
    }

    public void setEvents(List<Message3> events) {
        // Events passed here are not subscribed to this issue; registerObservers does that.
        this.events = new ObservableList<>(events);

        updateResolution();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Notifications from anything other than a Message3 are ignored. A changed event is
        // written back at the index where an equal event sits in events.
        if (observable instanceof Message3) {
            Message3 e = (Message3) observable;
            int index = this.events.indexOf(e);
            this.events.replace(index, e);
        }
    }

    /**
     * Acts only while resolution is RESOLUTION_REQUESTED and at least one event exists. Example:
     * for events [text, accepted confirmation, resolution], the scan skips the trailing
     * resolution, stops on the confirmation and sets RESOLUTION_ACCEPTED. If every event is a
     * resolution or reopen request, last ends as the first event, neither branch matches, and
     * resolution stays as it was.
     */
    private void updateResolution() {
        if (resolution != ConversationStatus.RESOLUTION_REQUESTED || events == null || events.size() == 0) {
            return;
        }

        Message3 last = null;

        // Find the latest event that is neither a resolution nor a reopen request
        for (int i = events.size() - 1; i >= 0; i--) {
            last = events.get(i);
            if (last instanceof ResolutionMessage || last instanceof ReopenRequestMessage) {
                continue;
            } else {
                break;
            }
        }

        if (last instanceof ConfirmationAcceptedMessage) {
            resolution = ConversationStatus.RESOLUTION_ACCEPTED;
        } else if (last instanceof ConfirmationRejectedMessage) {
            resolution = ConversationStatus.RESOLUTION_REJECTED;
        }
    }

    public boolean isClosed() {
        // Closed means any resolution that TicketUtils.isOpenStatus does not treat as open.
        return !TicketUtils.isOpenStatus(resolution);
    }

    public void setAssignment(StatusListener assignment) {
        this.assignment = assignment;
    }

    public void registerObservers() {
        for (Message3 m3 : events) {
            m3.addObserver(this);
        }
    }

    /**
     * Returns the copy-constructor result, typed as Object for Copyable.
     */
    @Override
    public Object duplicate() {
        return copy();
    }

    public Issue copy() {
        return new Issue(this);
    }
}
