/*
 * An option-input text message built from either of two option-bearing message kinds; it keeps
 * their options and records which kind it came from, and every copy path ends in the private copy
 * constructor.
 */
package unnamed;

public class OptionInputMessage extends TextMessage {

    public final SelectField options;
    public final MessageType sourceMessageType;

    /**
     * Creates a new message with fields copied from this one.
     */
    public OptionInputMessage markRetryable() {
        // Builds and returns a separate copy through the private copy constructor, leaving this
        // message untouched.
        OptionInputMessage m = new OptionInputMessage(this);
        return m;
    }

    @Override
    public TextMessage copyTextMessage() {
        return markRetryable();
    }

    @Override
    public TextMessage copy() {
        return markRetryable();
    }

    public OptionInputMessage(FaqListWithOptionMessage other) {
        // Only text, author name, timestamps, server id, options and parentId carry over. Other
        // fields keep their defaults.
        super(other.body, other.getIsoTimestamp(), other.getCreatedMillis(), other.authorName, MessageType.OPTION_INPUT);
        this.serverId = other.serverId;
        this.options = other.optionField;
        this.sourceMessageType = other.messageType;
        this.parentId = other.parentId;
    }

    public OptionInputMessage(AdminTextWithOptionMessage other) {
        // The same fields carry over as in the other constructor, but here the options come from
        // the dual field.
        super(other.body, other.getIsoTimestamp(), other.getCreatedMillis(), other.authorName, MessageType.OPTION_INPUT);
        this.serverId = other.serverId;
        this.options = other.dualField;
        this.sourceMessageType = other.messageType;
        this.parentId = other.parentId;
    }

    private OptionInputMessage(OptionInputMessage source) {
        super(source);
        // The options are copied rather than shared, so changing a copy's options leaves the
        // source's options alone.
        this.options = source.options.copy();
        this.sourceMessageType = source.sourceMessageType;
    }
}
