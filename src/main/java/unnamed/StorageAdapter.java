package unnamed;

/**
 * The device's file storage.
 */
public interface StorageAdapter {
}
