package unnamed;

/**
 * A window of conversation history pages, given by the page keys at its ends.
 */
public class SearchQuery {
    public final String from;
    public final String to;

    public SearchQuery(String from, String to) {
        this.from = from;
        this.to = to;
    }
}
