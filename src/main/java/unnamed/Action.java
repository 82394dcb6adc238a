package unnamed;

import java.util.List;

/**
 * The top-level picker: the intents first offered.
 */
public class Action extends Form {
    public final List<IntentEvent> intents;

    /**
     * The list is kept as passed, so later changes to it show here.
     */
    public Action(String title, String hint, List<IntentEvent> intents) {
        super(title, hint);
        this.intents = intents;
    }
}
