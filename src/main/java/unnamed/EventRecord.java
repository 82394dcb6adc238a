package unnamed;

/**
 * A stored analytics event: its id, its serialized content and its delivery state.
 */
public class EventRecord {
    public final String id;
    public final String payload;
    public final EventStatus status;

    /**
     * All fields are final, so a new status needs a new record.
     */
    public EventRecord(String id, String payload, EventStatus status) {
        this.id = id;
        this.payload = payload;
        this.status = status;
    }
}
