/*
 * A plain divider system message with an empty body and a compact flag; every copy path goes
 * through the private copy constructor, which carries the flag over since it is final and cannot
 * change after construction.
 */
package unnamed;

public class DividerMessage extends SystemMessage {

    public final boolean isCompact;

    public DividerMessage(String isoTimestamp, long createdMillis, boolean isCompact) {
        super("", isoTimestamp, createdMillis, MessageType.SYSTEM_DIVIDER);
        this.isCompact = isCompact;
    }

    /**
     * Returns a new instance with values cloned from an existing message.
     */
    public DividerMessage copyDivider() {
        return new DividerMessage(this);
    }

    @Override
    public SystemMessage copySystemMessage() {
        return copyDivider();
    }

    @Override
    public Message3 copy() {
        return copyDivider();
    }

    private DividerMessage(DividerMessage source) {
        super(source);
        this.isCompact = source.isCompact;
    }
}
