/*
 * Immutable row model describing one issue at one position in a list, built by
 * MessageListBase.toEntries.
 */
package unnamed;

public class ListEntry {
    public final long id;
    /**
     * Zero-based index of the issue in the list it was built from.
     */
    public final int position;
    public final String subject;

    public final String publishId;
    public final boolean hideDividers;
    public final ConversationStatus status;
    public final boolean hidePublishId;
    public final long createdAt;

    /**
     * The argument order differs from the field order: displayName becomes subject and
     * lastLocalMutation becomes createdAt.
     */
    public ListEntry(
            long id,
            int position,
            String displayName,
            long lastLocalMutation,
            String priority,
            boolean selectable,
            ConversationStatus resolution,
            boolean reopened) {

        this.id = id;
        this.position = position;
        this.subject = displayName;
        // Likewise, priority is stored as publishId, selectable as hideDividers and reopened as
        // hidePublishId.
        this.publishId = priority;
        this.hideDividers = selectable;
        this.status = resolution;
        this.hidePublishId = reopened;
        this.createdAt = lastLocalMutation;
    }
}
