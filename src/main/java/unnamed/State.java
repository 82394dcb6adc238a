package unnamed;

/**
 * A state of a StateOwner.
 */
public class State {
}
