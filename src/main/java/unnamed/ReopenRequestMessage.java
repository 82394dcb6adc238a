/*
 * An incoming reopen request whose reopened flag starts false; that flag alone decides whether it
 * is interactive, and updateReopened notifies observers only when the flag actually changes.
 */
package unnamed;

public class ReopenRequestMessage extends Message3 {

    private boolean reopened;

    public ReopenRequestMessage(String serverId, String body, String isoTimestamp, long createdMillis, String authorName) {
        // Always marked incoming; the server id is set after the base constructor because that
        // constructor does not take one.
        super(body, isoTimestamp, createdMillis, authorName, true, MessageType.REQUEST_FOR_REOPEN);
        this.serverId = serverId;
    }

    /**
     * Returns a new instance with values cloned from an existing message.
     */
    public ReopenRequestMessage copyReopenRequest() {
        return new ReopenRequestMessage(this);
    }

    @Override
    public Message3 copy() {
        return copyReopenRequest();
    }

    protected ReopenRequestMessage(ReopenRequestMessage source) {
        super(source);
        this.reopened = source.reopened;
    }

    public boolean isReopened() {
        return this.reopened;
    }

    public void setReopened(boolean reopened) {
        this.reopened = reopened;
    }

    public void updateReopened(boolean reopened) {
        // setReopened never notifies by itself, so callers that need observers told should use
        // this method.
        if (this.reopened != reopened) {
            setReopened(reopened);
            notifyChanged();
        }
    }

    @Override
    public boolean isInteractive() {
        return this.reopened;
    }
}
