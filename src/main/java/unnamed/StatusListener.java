package unnamed;

/**
 * Told when an issue's resolution changes.
 */
public interface StatusListener {
    void onStatusChanged(ConversationStatus status);
}
