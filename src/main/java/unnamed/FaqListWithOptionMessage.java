/*
 * Adds to the FAQ list an option field that is always drawn as PILL, plus a list of FAQ ids the
 * user opened. attach loads that list from the preference store under "read_faq_" plus the server
 * id. markFaqRead appends to the list and writes it back before running the parent's publish-id
 * and receipt logic. readFaqIds is null on a freshly built message, so attach has to run before
 * markFaqRead. Copies duplicate both the option field and the id list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ list with pill-style options; tracks read FAQ ids in preferences keyed by server id.
 */
public class FaqListWithOptionMessage extends FaqListMessage {
    /**
     * Null until loadReadFaqIds runs; it holds at most ten ids and is stored under read_faq_
     * followed by serverId.
     */
    private ArrayList<String> readFaqIds;
    public SelectField optionField;

    public FaqListWithOptionMessage(String str, String str2, String str3, long j, String str4, List<FaqItem> list, String str5, String str6, boolean z, String str7, String str8, List<SelectField.Option> list2) {
        super(str, str2, str3, j, str4, list, str5, MessageType.FAQ_LIST_WITH_OPTION_INPUT);
        this.optionField = new SelectField(str6, z, str7, str8, list2, SelectField.DisplayStyle.PILL);
    }

    /**
     * This overload restores the read flag and publish id that the parent constructor reset to
     * unread and empty.
     */
    public FaqListWithOptionMessage(String str, String str2, String str3, long j, String str4, List<FaqItem> list, String str5, String str6, boolean z, String str7, String str8, List<SelectField.Option> list2, boolean z2, String str9) {
        super(str, str2, str3, j, str4, list, str5, MessageType.FAQ_LIST_WITH_OPTION_INPUT);
        this.optionField = new SelectField(str6, z, str7, str8, list2, SelectField.DisplayStyle.PILL);
        this.isRead2 = z2;
        this.publishId = str9;
    }

    private FaqListWithOptionMessage(FaqListWithOptionMessage faqListWithOptionMessage) {
        super(faqListWithOptionMessage);
        this.optionField = faqListWithOptionMessage.optionField.copy();
        // The list is copied into a fresh ArrayList, so ids added to the clone do not appear in
        // the source; a null list stays null.
        this.readFaqIds = faqListWithOptionMessage.readFaqIds == null ? null : new ArrayList(faqListWithOptionMessage.readFaqIds);
    }

    @Override
    public void attach(CoreManager coreManager, ServiceProvider serviceProvider) {
        super.attach(coreManager, serviceProvider);
        // This runs after the parent attach; a list that is already present is kept, so attaching
        // again does not reload it.
        loadReadFaqIds();
    }

    @Override
    public void copyFrom(Message3 message) {
        super.copyFrom(message);
        if (message instanceof FaqListWithOptionMessage) {
            // Read ids are not merged; only the option field object is taken.
            this.optionField = ((FaqListWithOptionMessage) message).optionField;
        }
    }

    @Override
    public void markFaqRead(TextProvider textProvider, UserRecord userRecord, String str, String str2) {
        // At most ten read FAQ ids are stored per message.
        if (this.readFaqIds.size() < 10) {
            // Duplicates are not filtered, so opening the same FAQ twice uses two of the ten
            // slots; once the list is full, new ids are dropped silently.
            this.readFaqIds.add(str);
            this.session.getPreferenceStore().putObject("read_faq_" + this.serverId, this.readFaqIds);
        }
        // This call runs whether or not the id was stored.
        super.markFaqRead(textProvider, userRecord, str, str2);
    }

    private void loadReadFaqIds() {
        if (this.readFaqIds == null) {
            this.readFaqIds = new ArrayList();
            Object stored = this.session.getPreferenceStore().getObject("read_faq_" + this.serverId);
            // When the stored value is missing or of any other type, the fresh empty list stays in
            // place.
            if (stored instanceof ArrayList) {
                this.readFaqIds = (ArrayList) stored;
            }
        }
    }

    @Override
    public Object copyObject() {
        return copyFaqWithOptions();
    }

    @Override
    public AdminTextMessage copy2() {
        return copyFaqWithOptions();
    }

    @Override
    public FaqListMessage copyFaq() {
        return copyFaqWithOptions();
    }

    @Override
    public Message3 copy() {
        return copyFaqWithOptions();
    }

    public FaqListWithOptionMessage copyFaqWithOptions() {
        return new FaqListWithOptionMessage(this);
    }
}
