package unnamed;

/**
 * The screen a new conversation is written in.
 */
public interface TicketView {
}
