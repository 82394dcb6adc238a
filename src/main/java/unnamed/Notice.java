/*
 * A notice of some kind owned by a user id, carrying either a label or an arbitrary payload.
 */
package unnamed;

public class Notice {
    public final String kind;
    public final Long ownerId;
    public Object payload;
    public String label;
    public int count;
    public boolean flagged;

    public Notice(String label, String kind, Long ownerId) {
        this.label = label;
        this.kind = kind;
        this.ownerId = ownerId;
    }

    /**
     * The title argument becomes kind, and label stays null.
     */
    public Notice(Object data, String title, Long userId) {
        this.payload = data;
        this.kind = title;
        this.ownerId = userId;
    }
}
