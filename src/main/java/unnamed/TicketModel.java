package unnamed;

/**
 * A ticket. Holds the server's text it was made from.
 */
public class TicketModel {
    public final String data;

    public TicketModel(String data) {
        this.data = data;
    }
}
