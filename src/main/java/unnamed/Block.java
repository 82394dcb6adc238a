/*
 * Sized, releasable unit of memory that MemoryBuffer counts and evicts when reclaimable.
 */
package unnamed;

public interface Block {
    boolean isReclaimable();

    void release();

    int size();
}
