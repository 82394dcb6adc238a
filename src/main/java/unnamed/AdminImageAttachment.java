/*
 * Represents an agent-sent image message that is always interactive. bind hands its preview URL
 * and file name to a view, and copy duplicates it through the parent's copy constructor.
 */
package unnamed;

/**
 * An image sent by an agent; binding shows its preview.
 */
public class AdminImageAttachment extends FileAttachmentMessage {

    AdminImageAttachment(String str, String str2, long j, String str3, String str4, String str5, String str6, String str7, int i, boolean z, boolean z2) {
        super(str, str2, j, str3, str4, str5, str6, str7, i, z, z2, MessageType.ADMIN_IMAGE_ATTACHMENT);
    }

    private AdminImageAttachment(AdminImageAttachment source) {
        super(source);
    }

    public void bind(BookView view) {
        // A null view is ignored.
        if (view != null) {
            view.showDetails(previewUrl, fileName);
        }
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public Message3 copy() {
        return new AdminImageAttachment(this);
    }
}
