package unnamed;

/**
 * A state-change event type, as passed to StateListener.
 */
public class Event {
}
