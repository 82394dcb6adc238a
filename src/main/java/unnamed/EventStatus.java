package unnamed;

/**
 * Delivery state of a stored analytics event.
 */
public enum EventStatus {
    /**
     * Declared in this order, so the ordinals run from 0 to 2.
     */
    PENDING,
    SENDING,
    SENT
}
