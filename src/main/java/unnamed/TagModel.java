package unnamed;

/**
 * A tag. Holds the server's text it was made from.
 */
public class TagModel {
    public final String data;

    public TagModel(String data) {
        this.data = data;
    }
}
