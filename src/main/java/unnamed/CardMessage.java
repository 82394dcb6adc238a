/*
 * A card-style admin message that adds a subtitle, an image URL and a link to the admin text
 * message it extends. It is always built with the UNSUPPORTED_ADMIN_MESSAGE_WITH_INPUT type. Its
 * copy constructor, copy and copyFrom carry those three fields along with whatever the parent
 * copies.
 */
package unnamed;

public class CardMessage extends AdminTextMessage {

    public String subtitle;
    public String imageUrl;
    public String link;

    public CardMessage(String serverId,
                       String body,
                       String isoTimestamp,
                       long createdMillis,
                       String authorName,
                       String subtitle,
                       String imageUrl,
                       String link) {
        super(serverId,
                body,
                isoTimestamp,
                createdMillis,
                authorName,
                MessageType.UNSUPPORTED_ADMIN_MESSAGE_WITH_INPUT);
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.link = link;
    }

    private CardMessage(CardMessage copy) {
        super(copy);
        this.subtitle = copy.subtitle;
        this.imageUrl = copy.imageUrl;
        this.link = copy.link;
    }

    @Override
    public void copyFrom(Message3 copy) {
        super.copyFrom(copy);

        // When the source is some other Message3 type, the card fields stay as they were and only
        // the parent's fields are taken.
        if (copy instanceof CardMessage) {
            CardMessage that = (CardMessage) copy;

            this.subtitle = that.subtitle;
            this.imageUrl = that.imageUrl;
            this.link = that.link;
        }
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public CardMessage copy() {
        return new CardMessage(this);
    }

    /**
     * Returns the same CardMessage copy, typed as the parent's AdminTextMessage.
     */
    @Override
    public AdminTextMessage copy2() {
        return copy();
    }
}
