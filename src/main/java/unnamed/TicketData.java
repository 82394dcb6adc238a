package unnamed;

/**
 * Times of a user's active conversation.
 */
public class TicketData {
    public final String updatedAt;
    public final String createdAt;

    public TicketData(String updatedAt, String createdAt) {
        this.updatedAt = updatedAt;
        this.createdAt = createdAt;
    }
}
