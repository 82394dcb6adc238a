package unnamed;

/**
 * A FAQ article entry.
 */
public class ArticleEvent extends IntentEvent {
    /**
     * The label goes to IntentEvent; nothing else is added.
     */
    public ArticleEvent(String label) {
        super(label);
    }
}
