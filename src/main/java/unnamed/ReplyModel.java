package unnamed;

/**
 * A reply. Holds the server's text it was made from.
 */
public class ReplyModel {
    public final String data;

    public ReplyModel(String data) {
        this.data = data;
    }
}
