package unnamed;

/**
 * Stored authentication data.
 */
public interface AuthDataStore {
}
