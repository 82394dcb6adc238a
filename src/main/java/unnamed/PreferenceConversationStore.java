package unnamed;

/**
 * Conversation state kept in the key-value store.
 */
public class PreferenceConversationStore implements ConversationStore {
    private final KeyValueStore store;

    public PreferenceConversationStore(KeyValueStore store) {
        this.store = store;
    }
}
