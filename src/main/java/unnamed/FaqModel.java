package unnamed;

/**
 * An FAQ entry. Holds the server's text it was made from.
 */
public class FaqModel {
    public final String data;

    /**
     * Stored as given; the text is not parsed here.
     */
    public FaqModel(String data) {
        this.data = data;
    }
}
