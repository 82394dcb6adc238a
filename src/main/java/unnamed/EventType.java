package unnamed;

/**
 * Kinds of analytics events.
 */
public enum EventType {
    /**
     * serializeItems writes name(), so renaming a constant changes the "t" value sent.
     */
    APP_START,
    MESSAGE_ADDED
}
