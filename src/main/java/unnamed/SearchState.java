/*
 * A Form with a title and hint, plus the list of search result entries.
 */
package unnamed;

import java.util.List;

/**
 * Search results.
 */
public class SearchState extends Form {
    public final List<IntentEvent> items;

    public SearchState(String title, String hint, List<IntentEvent> items) {
        super(title, hint);
        this.items = items;
    }
}
