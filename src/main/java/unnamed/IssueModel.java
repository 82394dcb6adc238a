package unnamed;

/**
 * An issue. Holds the server's text it was made from.
 */
public class IssueModel {
    public final String data;

    /**
     * Kept as received; nothing in this class parses it.
     */
    public IssueModel(String data) {
        this.data = data;
    }
}
