/*
 * A system message carrying a body and a public flag; copy, copySystemMessage and copyPublishId
 * all return a new instance from the private copy constructor.
 */
package unnamed;

public class PublishIdMessage extends SystemMessage {

    public boolean isPublic;

    public PublishIdMessage(String body, String isoTimestamp, long createdMillis, boolean isPublic) {
        // Unlike the redacted, date and divider system messages, this one keeps the body it is
        // given instead of an empty one.
        super(body, isoTimestamp, createdMillis, MessageType.SYSTEM_PUBLISH_ID);
        this.isPublic = isPublic;
    }

    /**
     * Returns a new instance with values cloned from an existing message.
     */
    public PublishIdMessage copyPublishId() {
        return new PublishIdMessage(this);
    }

    @Override
    public SystemMessage copySystemMessage() {
        return copyPublishId();
    }

    @Override
    public Message3 copy() {
        return copyPublishId();
    }

    private PublishIdMessage(PublishIdMessage source) {
        super(source);
        this.isPublic = source.isPublic;
    }
}
