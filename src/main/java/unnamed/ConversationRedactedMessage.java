/*
 * Carries a count of redacted items as a system message with an empty body; copy,
 * copySystemMessage and copyConversationRedacted all end in the private copy constructor.
 */
package unnamed;

public class ConversationRedactedMessage extends SystemMessage {

    public int redactedCount;

    public ConversationRedactedMessage(String isoTimestamp, long createdMillis, int redactedCount) {
        super("", isoTimestamp, createdMillis, MessageType.SYSTEM_CONVERSATION_REDACTED);
        this.redactedCount = redactedCount;
    }

    /**
     * Returns a new instance with values cloned from an existing message.
     */
    public ConversationRedactedMessage copyConversationRedacted() {
        return new ConversationRedactedMessage(this);
    }

    @Override
    public SystemMessage copySystemMessage() {
        return copyConversationRedacted();
    }

    @Override
    public Message3 copy() {
        return copyConversationRedacted();
    }

    private ConversationRedactedMessage(ConversationRedactedMessage source) {
        // The base copy constructors copy every shared field, including a separate read state, so
        // only the count is set here.
        super(source);
        this.redactedCount = source.redactedCount;
    }
}
