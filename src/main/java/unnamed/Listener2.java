package unnamed;

/**
 * Result of a load: the value and its key.
 */
public interface Listener2<A, B> {
    /**
     * The value may be null; ImageRequest skips caching a null value.
     */
    void onResult(A value, B key);
}
