package unnamed;

/**
 * Admin text shown in a conversation; both public constructors mark it with the flag true and put
 * the text into body after the parent is built.
 */
public class AdminTextMessage extends Message3 {
    public AdminTextMessage(String str, String str2, String str3, long j, String str4) {
        super(str2, str3, j, str4, true, MessageType.ADMIN_TEXT);
        this.body = str;
    }

    public AdminTextMessage(String str, String str2, String str3, long j, String str4, MessageType messageType) {
        super(str2, str3, j, str4, true, messageType);
        this.body = str;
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
