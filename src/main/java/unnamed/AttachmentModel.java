package unnamed;

/**
 * An attachment. Holds the server's text it was made from.
 */
public class AttachmentModel {
    public final String data;

    /**
     * Keeps the text as given; null is not rejected.
     */
    public AttachmentModel(String data) {
        this.data = data;
    }
}
