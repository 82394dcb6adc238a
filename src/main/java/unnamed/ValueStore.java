package unnamed;

import java.io.Serializable;

/**
 * Settings saved and loaded by name.
 */
public interface ValueStore {
    /**
     * The value must be Serializable so that it can be stored by name.
     */
    boolean saveValue(String key, Serializable value);

    /**
     * The caller casts the result to the type it saved.
     */
    Object loadValue(String key);
}
