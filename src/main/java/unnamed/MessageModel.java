package unnamed;

/**
 * A message. Holds the server's text it was made from.
 */
public class MessageModel {
    /**
     * The text the server sent, kept as received.
     */
    public final String data;

    public MessageModel(String data) {
        this.data = data;
    }
}
