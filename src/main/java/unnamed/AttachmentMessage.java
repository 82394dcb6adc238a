/*
 * Abstract base for messages that carry a file: name, byte size, MIME type, download and thumbnail
 * URLs, and expired, locked and hidden flags. The package-private constructor sets size, name,
 * URL, type and expiry. thumbnailUrl, isLocked and isHidden keep their defaults until the copy
 * constructor or a caller sets them. copyFrom merges another attachment but skips name, size and
 * type when that message is locked. Sizes are turned into text through SizeFormatter.
 */
package unnamed;

public abstract class AttachmentMessage extends Message3 {
    public String downloadUrl;
    public String fileName;
    public int fileSize;
    public boolean isExpired;
    public boolean isHidden;
    public boolean isLocked;
    public String mimeType;
    public String thumbnailUrl;

    /**
     * Argument mapping: str4 becomes fileName, str5 becomes downloadUrl, str6 becomes mimeType, z
     * goes to the parent's flag and z2 becomes isExpired.
     */
    AttachmentMessage(String str, String str2, long j, String str3, int i, String str4, String str5, String str6, boolean z, boolean z2, MessageType messageType) {
        super(str, str2, j, str3, z, messageType);
        this.fileSize = i;
        this.fileName = str4;
        this.downloadUrl = str5;
        this.mimeType = str6;
        this.isExpired = z2;
    }

    protected AttachmentMessage(AttachmentMessage attachmentMessage) {
        super(attachmentMessage);
        this.fileName = attachmentMessage.fileName;
        this.mimeType = attachmentMessage.mimeType;
        this.downloadUrl = attachmentMessage.downloadUrl;
        this.fileSize = attachmentMessage.fileSize;
        this.thumbnailUrl = attachmentMessage.thumbnailUrl;
        this.isExpired = attachmentMessage.isExpired;
        this.isLocked = attachmentMessage.isLocked;
        this.isHidden = attachmentMessage.isHidden;
    }

    public String formatFileSize() {
        return SizeFormatter.format(this.fileSize);
    }

    @Override
    public void copyFrom(Message3 message) {
        super.copyFrom(message);
        if (message instanceof AttachmentMessage) {
            AttachmentMessage attachmentMessage = (AttachmentMessage) message;
            // A locked attachment keeps its own name, size and type.
            if (!attachmentMessage.isLocked) {
                this.fileName = attachmentMessage.fileName;
                this.fileSize = attachmentMessage.fileSize;
                this.mimeType = attachmentMessage.mimeType;
            }
            // The URL and expiry are always taken, even when the incoming message is locked.
            this.downloadUrl = attachmentMessage.downloadUrl;
            this.isExpired = attachmentMessage.isExpired;
        }
    }

    boolean isContentUri(String str) {
        return !StringUtils.isEmpty(str) && str.startsWith("content://");
    }

    /**
     * Formats any given size value, unlike formatFileSize, which always formats the stored int
     * fileSize.
     */
    String formatSize(double d) {
        return SizeFormatter.format(d);
    }
}
