/*
 * A non-incoming message whose type is set by its caller, authored as "mobile" and always reported
 * as interactive; subclasses pass their own type and body.
 */
package unnamed;

public class SystemMessage extends Message3 {

    SystemMessage(String body, String isoTimestamp, long createdMillis, MessageType messageType) {
        super(body, isoTimestamp, createdMillis, "mobile", false, messageType);
    }

    /**
     * Returns a new instance with values cloned from an existing message.
     */
    public SystemMessage copySystemMessage() {
        return new SystemMessage(this);
    }

    @Override
    public Message3 copy() {
        return copySystemMessage();
    }

    protected SystemMessage(SystemMessage source) {
        super(source);
    }

    @Override
    public boolean isInteractive() {
        // None of the subclasses in this package override this, so all of them count as
        // interactive.
        return true;
    }
}
