package unnamed;

/**
 * Immutable snapshot of one issue for display, with its index in the source list.
 */
public class ListEntry {
    public final long id;
    public final int position;
    public final String subject;

    public final String priority;
    public final boolean selectable;
    public final ConversationStatus resolution;
    public final boolean reopened;
    public final long syncTime;

    /**
     * The argument order differs from the field order: displayName becomes subject and
     * lastLocalMutation becomes syncTime.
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
        this.priority = priority;
        this.selectable = selectable;
        this.resolution = resolution;
        this.reopened = reopened;
        this.syncTime = lastLocalMutation;
    }
}
