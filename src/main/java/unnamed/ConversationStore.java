package unnamed;

/**
 * Stored conversation state.
 */
public interface ConversationStore {
}
