/*
 * Admin text message that carries a SelectField of options and an int preIssue value. The public
 * constructor fixes the type to ADMIN_TEXT_WITH_OPTION_INPUT and builds the field from its option
 * arguments. copyObject, copy2 and copy all go through copyWithOptions, which uses the private
 * copy constructor. That constructor duplicates the field with SelectField.copy, while copyFrom
 * takes the other message's field object as is.
 */
package unnamed;

import java.util.List;

public class AdminTextWithOptionMessage extends AdminTextMessage {
    public SelectField dualField;
    public int preIssue;

    public AdminTextWithOptionMessage(String str, String str2, String str3, long j, String str4, String str5, boolean z, String str6, String str7, List<SelectField.Option> list, SelectField.DisplayStyle displayStyle) {
        super(str, str2, str3, j, str4, MessageType.ADMIN_TEXT_WITH_OPTION_INPUT);
        this.dualField = new SelectField(str5, z, str6, str7, list, displayStyle);
    }

    private AdminTextWithOptionMessage(AdminTextWithOptionMessage adminTextWithOptionMessage) {
        super(adminTextWithOptionMessage);
        // This uses SelectField.copy, whereas copyFrom below assigns the other message's field
        // object directly.
        this.dualField = adminTextWithOptionMessage.dualField.copy();
        this.preIssue = adminTextWithOptionMessage.preIssue;
    }

    @Override
    public void copyFrom(Message3 message) {
        super.copyFrom(message);
        // Only another option message supplies a field and preIssue; for any other Message3 only
        // the parent's fields are merged.
        if (message instanceof AdminTextWithOptionMessage) {
            AdminTextWithOptionMessage adminTextWithOptionMessage = (AdminTextWithOptionMessage) message;
            this.dualField = adminTextWithOptionMessage.dualField;
            this.preIssue = adminTextWithOptionMessage.preIssue;
        }
    }

    @Override
    public Object copyObject() {
        return copyWithOptions();
    }

    @Override
    public AdminTextMessage copy2() {
        return copyWithOptions();
    }

    @Override
    public Message3 copy() {
        return copyWithOptions();
    }

    public AdminTextWithOptionMessage copyWithOptions() {
        return new AdminTextWithOptionMessage(this);
    }
}
