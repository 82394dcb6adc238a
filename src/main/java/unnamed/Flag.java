package unnamed;

/**
 * An observable boolean.
 */
public class Flag extends StateHolder {
    /**
     * Returns the state field inherited from StateHolder, with no copy.
     */
    public boolean getValue() {
        return state;
    }
}
