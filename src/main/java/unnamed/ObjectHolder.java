package unnamed;

/**
 * ObjectHolder Utility class for StateHolder that contains an Object of type FormField as attribute
 */

public class ObjectHolder extends StateHolder {
    /**
     * Null is a legal value here; subclasses decide what null means.
     */
    protected FormField value;

    public FormField getValue() {
        return value;
    }
}
