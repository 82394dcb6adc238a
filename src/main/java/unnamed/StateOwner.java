package unnamed;

/**
 * An object whose state changes a StateListener follows.
 */
public interface StateOwner {
}
