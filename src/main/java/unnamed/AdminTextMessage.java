package unnamed;

/**
 * Admin text shown in a conversation; both public constructors mark it with the flag true and put
 * the server id into serverId after the parent is built.
 */
public class AdminTextMessage extends Message3 {
    public AdminTextMessage(String serverId, String body, String isoTimestamp, long createdMillis, String authorName) {
        super(body, isoTimestamp, createdMillis, authorName, true, MessageType.ADMIN_TEXT);
        this.serverId = serverId;
    }

    public AdminTextMessage(String serverId, String body, String isoTimestamp, long createdMillis, String authorName, MessageType messageType) {
        super(body, isoTimestamp, createdMillis, authorName, true, messageType);
        this.serverId = serverId;
    }

    /**
     * Copy constructor; body and other shared fields come from the parent copy.
     */
    protected AdminTextMessage(AdminTextMessage adminTextMessage) {
        super(adminTextMessage);
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public Object copyObject() {
        return copy2();
    }

    @Override
    public Message3 copy() {
        return copy2();
    }

    /**
     * All copy paths route here so subclasses can override one method and keep copy and copyObject
     * consistent.
     */
    public AdminTextMessage copy2() {
        return new AdminTextMessage(this);
    }
}
