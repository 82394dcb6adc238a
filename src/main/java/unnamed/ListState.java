/*
 * A form holding a title and a hint, plus the list of intent events to show.
 */
package unnamed;

import java.util.List;

/**
 * The expanded list of intents.
 */
public class ListState extends Form {
    public final List<IntentEvent> items;

    public ListState(String title, String hint, List<IntentEvent> items) {
        super(title, hint);
        this.items = items;
    }
}
