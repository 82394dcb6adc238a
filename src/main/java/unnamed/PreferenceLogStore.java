package unnamed;

/**
 * Log store kept in the key-value store.
 */
public class PreferenceLogStore extends LogStore {
    private final KeyValueStore store;

    public PreferenceLogStore(KeyValueStore store) {
        this.store = store;
    }
}
