package unnamed;

/**
 * An entry of the smart-intent picker.
 */
public class IntentEvent {
    /**
     * Set once at construction.
     */
    public final String label;

    public IntentEvent(String label) {
        this.label = label;
    }
}
