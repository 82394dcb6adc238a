package unnamed;

/**
 * A flow of options. Holds the server's text it was made from.
 */
public class FlowModel {
    /**
     * Kept as received; nothing in this class parses it.
     */
    public final String data;

    public FlowModel(String data) {
        this.data = data;
    }
}
