package unnamed;

/**
 * A link. Holds the server's text it was made from.
 */
public class LinkModel {
    public final String data;

    /**
     * Kept as received; nothing in this class parses it.
     */
    public LinkModel(String data) {
        this.data = data;
    }
}
