package unnamed;

/**
 * A FAQ section entry.
 */
public class SectionEvent extends IntentEvent {
    public SectionEvent(String label) {
        super(label);
    }
}
