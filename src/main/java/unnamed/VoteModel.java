package unnamed;

/**
 * A vote. Holds the server's text it was made from.
 */
public class VoteModel {
    /**
     * The server's text as received, not parsed.
     */
    public final String data;

    public VoteModel(String data) {
        this.data = data;
    }
}
