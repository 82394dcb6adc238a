/*
 * Checked exception carrying only a message about a failed sync.
 */
package unnamed;

public class ConversationSyncException extends Exception {

    public ConversationSyncException(String message) {
        super(message);
    }
}
