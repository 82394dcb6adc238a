package unnamed;

import java.util.List;

/**
 * A search without results; hint is the text shown instead.
 */
public class EmptyResultState extends Form {
    public final List<IntentEvent> items;

    /**
     * The list is kept as given, not copied.
     */
    public EmptyResultState(String title, String hint, List<IntentEvent> items) {
        super(title, hint);
        this.items = items;
    }
}
