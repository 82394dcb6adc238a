/*
 * Supplies the user meta identifier from a key-value store, returning a fixed default when none is
 * stored.
 */
package unnamed;

public class UserMetaStore implements TokenProvider {
    private final KeyValueStore keyValueStore;

    public UserMetaStore(KeyValueStore keyValueStore) {
        this.keyValueStore = keyValueStore;
    }

    @Override
    public String getUserMetaIdentifier() {
        return keyValueStore.getStringOr("userMetaIdentifier", "");
    }
}
