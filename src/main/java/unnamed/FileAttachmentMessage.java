/*
 * Abstract attachment layer that adds a preview URL and a local thumbnail path. The constructor
 * reorders its arguments for the parent: str7 becomes the file name, str4 the download URL and
 * str5 the MIME type. copyFrom takes over only the preview URL; thumbnailPath is carried over only
 * by the copy constructor.
 */
package unnamed;

public abstract class FileAttachmentMessage extends AttachmentMessage {
    public String previewUrl;
    public String thumbnailPath;

    FileAttachmentMessage(String str, String str2, long j, String str3, String str4, String str5, String str6, String str7, int i, boolean z, boolean z2, MessageType messageType) {
        super(str, str2, j, str3, i, str7, str4, str5, z, z2, messageType);
        this.previewUrl = str6;
    }

    protected FileAttachmentMessage(FileAttachmentMessage fileAttachmentMessage) {
        super(fileAttachmentMessage);
        this.previewUrl = fileAttachmentMessage.previewUrl;
        this.thumbnailPath = fileAttachmentMessage.thumbnailPath;
    }

    @Override
    public void copyFrom(Message3 message) {
        super.copyFrom(message);
        if (message instanceof FileAttachmentMessage) {
            this.previewUrl = ((FileAttachmentMessage) message).previewUrl;
        }
    }
}
