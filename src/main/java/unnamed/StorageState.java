package unnamed;

/**
 * State of the device's external storage.
 */
public enum StorageState {
    AVAILABLE,
    READ_ONLY,
    UNAVAILABLE
}
