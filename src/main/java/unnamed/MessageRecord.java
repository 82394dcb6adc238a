package unnamed;

/**
 * A stored record with its setup status.
 */
public class MessageRecord {
    public final long id;
    public SetupStatus status;

    /**
     * status is not final, so a stored record's status can be changed in place.
     */
    public MessageRecord(long id, SetupStatus status) {
        this.id = id;
        this.status = status;
    }
}
