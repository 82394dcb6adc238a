/*
 * Admin text message with a ValidatedField text input and a final required flag, typed
 * ADMIN_TEXT_WITH_TEXT_INPUT. copyObject, copy2 and copy all route to copyWithTextInput, whose
 * copy constructor duplicates the field with ValidatedField.copy. copyFrom instead shares the
 * other message's field. attach first runs the parent's attach and then hands the core manager to
 * the field as its entity reference.
 */
package unnamed;

public class AdminTextWithTextInputMessage extends AdminTextMessage {
    public final boolean required;
    public ValidatedField textInput;

    public AdminTextWithTextInputMessage(String str, String str2, String str3, long j, String str4, String str5, String str6, boolean z, String str7, String str8, int i, boolean z2) {
        super(str, str2, str3, j, str4, MessageType.ADMIN_TEXT_WITH_TEXT_INPUT);
        // The arguments are passed in a different order: str6, the sixth constructor argument,
        // goes fifth to ValidatedField, after z, str7 and str8.
        this.textInput = new ValidatedField(str5, z, str7, str8, str6, i);
        this.required = z2;
    }

    private AdminTextWithTextInputMessage(AdminTextWithTextInputMessage adminTextWithTextInputMessage) {
        super(adminTextWithTextInputMessage);
        this.required = adminTextWithTextInputMessage.required;
        this.textInput = adminTextWithTextInputMessage.textInput.copy();
    }

    @Override
    public void copyFrom(Message3 message) {
        super.copyFrom(message);
        // Because required is final, only the text input can be taken over from another message of
        // this type.
        if (message instanceof AdminTextWithTextInputMessage) {
            this.textInput = ((AdminTextWithTextInputMessage) message).textInput;
        }
    }

    @Override
    public void attach(CoreManager coreManager, ServiceProvider serviceProvider) {
        super.attach(coreManager, serviceProvider);
        // This runs after the parent attach, so the message is attached before its field gets the
        // core manager.
        this.textInput.setEntityRef(coreManager);
    }

    @Override
    public Object copyObject() {
        return copyWithTextInput();
    }

    @Override
    public AdminTextMessage copy2() {
        return copyWithTextInput();
    }

    @Override
    public Message3 copy() {
        return copyWithTextInput();
    }

    public AdminTextWithTextInputMessage copyWithTextInput() {
        return new AdminTextWithTextInputMessage(this);
    }
}
