/*
 * A file attachment message of type SCREENSHOT that carries a send status and is never
 * interactive.
 */
package unnamed;

/**
 * A screenshot the user sends.
 */
public class ScreenshotMessage extends FileAttachmentMessage {
    public SendStatus sendStatus;

    ScreenshotMessage(String str, String str2, long j, String str3, String str4, String str5, String str6, String str7, int i, boolean z, boolean z2) {
        super(str, str2, j, str3, str4, str5, str6, str7, i, z, z2, MessageType.SCREENSHOT);
    }

    private ScreenshotMessage(ScreenshotMessage source) {
        super(source);
        this.sendStatus = source.sendStatus;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public Message3 copy() {
        // Copies through the private constructor, so sendStatus is carried over along with the
        // superclass fields.
        return new ScreenshotMessage(this);
    }
}
