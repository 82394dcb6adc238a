package unnamed;

/**
 * Strings kept in the key-value store.
 */
public class PersistentStringStore implements StringStore {
    private final KeyValueStore store;

    public PersistentStringStore(KeyValueStore store) {
        this.store = store;
    }
}
