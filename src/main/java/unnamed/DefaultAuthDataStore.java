package unnamed;

/**
 * Authentication data kept beside the network helper.
 */
public class DefaultAuthDataStore implements AuthDataStore {
    private final NetworkHelper networkHelper;

    /**
     * Keeps the given helper; this store holds no other state.
     */
    public DefaultAuthDataStore(NetworkHelper networkHelper) {
        this.networkHelper = networkHelper;
    }
}
