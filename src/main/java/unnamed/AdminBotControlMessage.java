/*
 * Adds a bot-control command and argument, plus an enabled flag, to an admin text message. It is
 * not interactive, and copyObject, copy2 and copy each return a new copy built by the private copy
 * constructor.
 */
package unnamed;

public class AdminBotControlMessage extends AdminTextMessage {
    public String command;
    public String argument;

    /**
     * Starts false from the public constructor; only the copy constructor carries it over.
     */
    public boolean enabled;

    @Override
    public Object copyObject() {
        return copyTyped();
    }

    @Override
    public AdminTextMessage copy2() {
        return copyTyped();
    }

    @Override
    public Message3 copy() {
        return copyTyped();
    }

    public AdminBotControlMessage(String serverId,
                                  String body,
                                  String isoTimestamp,
                                  long created,
                                  String authorName,
                                  String command,
                                  String argument) {

        super(serverId,
                body,
                isoTimestamp,
                created,
                authorName,
                MessageType.ADMIN_BOT_CONTROL);

        this.command = command;
        this.argument = argument;
    }

    /**
     * The copy constructor copies all three fields, unlike copyFrom.
     */
    private AdminBotControlMessage(AdminBotControlMessage message) {
        super(message);

        command = message.command;
        argument = message.argument;
        enabled = message.enabled;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void copyFrom(Message3 message) {
        super.copyFrom(message);

        // Command and argument are copied only from another bot-control message; enabled keeps its
        // current value.
        if (message instanceof AdminBotControlMessage) {
            AdminBotControlMessage casted = (AdminBotControlMessage) message;
            command = casted.command;
            argument = casted.argument;
        }
    }

    public AdminBotControlMessage copyTyped() {
        return new AdminBotControlMessage(this);
    }
}
