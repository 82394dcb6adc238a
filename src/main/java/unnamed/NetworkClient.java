package unnamed;

/**
 * The device's network access.
 */
public interface NetworkClient {
}
