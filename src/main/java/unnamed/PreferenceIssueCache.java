package unnamed;

/**
 * Issue cache kept in the key-value store.
 */
public class PreferenceIssueCache implements IssueCache {
    private final KeyValueStore store;

    public PreferenceIssueCache(KeyValueStore store) {
        this.store = store;
    }
}
