package unnamed;

/**
 * SortKeyed - effect that yields an int key computed with the GL state
 */
public interface SortKeyed extends Effect {
    /**
     * The key is computed against the GL state passed in, so it may differ between calls.
     */
    int computeSortKey(GLStateCache gl);
}
