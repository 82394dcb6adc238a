package unnamed;

/**
 * Tells the SDK of a change to the current user's active conversation.
 */
public class TicketEvent extends TicketData {
    public TicketEvent(String updatedAt, String createdAt) {
        super(updatedAt, createdAt);
    }
}
