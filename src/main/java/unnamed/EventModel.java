package unnamed;

/**
 * An event. Holds the server's text it was made from.
 */
public class EventModel {
    public final String data;

    /**
     * Stored as given; null stays null, and nothing is parsed.
     */
    public EventModel(String data) {
        this.data = data;
    }
}
