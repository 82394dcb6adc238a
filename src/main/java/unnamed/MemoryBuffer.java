/*
 * Tracks Blocks against a size capacity. addBlock charges each block's size to usedSize, evicts
 * reclaimable blocks from the back of the list when the total goes over capacity, and then inserts
 * the new block at the front. Eviction stops once enough is freed or usedSize falls below
 * lowWatermark. releasableSize walks the list the same way without releasing anything.
 */
package unnamed;

public final class MemoryBuffer {
    private LruMap blocks;
    private int capacity;
    private int lowWatermark;
    /**
     * Sum of the sizes of blocks added and not yet released; it only goes down in releaseBlock.
     */
    private int usedSize;

    public MemoryBuffer(int lowWatermark, int capacity) {
        this(lowWatermark, capacity, 2048);
    }

    public MemoryBuffer(int lowWatermark, int capacity, int initialSize) {
        this.lowWatermark = lowWatermark;
        this.capacity = capacity;
        this.blocks = new LruMap(initialSize);
    }

    private void releaseBlock(Block block) {
        int size = block.size();
        this.usedSize -= size;
        block.release();
    }

    /**
     * Example: usedSize 100, lowWatermark 60, reclaimable sizes 30 then 20 from the back.
     * 100-30=70 is not below 60, but 100-50=50 is, so it returns 50.
     */
    public int releasableSize() {
        int freeSize = 0;
        for (int i = this.blocks.getSize() - 1; i > 0; i--) {
            Block block = (Block) this.blocks.get(i);
            if (block.isReclaimable()) {
                freeSize += block.size();
                if (this.usedSize - freeSize < this.lowWatermark) {
                    return freeSize;
                }
            }
        }
        return freeSize;
    }

    public void remove(Object id) {
        Block block = (Block) this.blocks.get(id);
        if (block != null) {
            this.blocks.remove(0);
            releaseBlock(block);
        }
    }

    // Releases reclaimable blocks from the oldest end, never touching index 0.
    public int freeBytes(int size) {
        int freeSize = 0;
        for (int i = this.blocks.getSize() - 1; i > 0; i--) {
            Block block = (Block) this.blocks.get(i);
            if (block.isReclaimable()) {
                int needRelease = block.size();
                // Zero-sized blocks are left in place, since releasing them frees nothing.
                if (needRelease != 0) {
                    this.blocks.remove(i);
                    releaseBlock(block);
                    freeSize += needRelease;
                    if (freeSize >= size || this.usedSize < this.lowWatermark) {
                        break;
                    }
                }
            }
        }
        return freeSize;
    }

    public Block getBlock(Object id) {
        return (Block) this.blocks.get(id);
    }

    public LinkedQueue getBlocks() {
        return this.blocks;
    }

    /**
     * Eviction runs before the block is inserted, so the new block can never evict itself.
     * Example: capacity 100, usedSize 90, adding 30 gives 120 and asks freeBytes for 20. If the
     * reclaimable blocks cannot free that much, the block is still inserted and GameException is
     * thrown.
     */
    public void addBlock(Block block) {
        this.usedSize += block.size();
        if (this.usedSize > this.capacity) {
            freeBytes(this.usedSize - this.capacity);
        }
        this.blocks.addFirst(block);
        if (this.usedSize > this.capacity) {
            throw new GameException(new StringBuffer().append("Memory customBuffer overflow ").append(this.usedSize).append(":").append(this.capacity).toString());
        }
    }

    public void clear() {
        // Releasing each block lowers usedSize by its size, so after the loop usedSize has dropped
        // by the total of all blocks, index 0 included.
        for (int i = 0; i < this.blocks.getSize(); i++) {
            releaseBlock((Block) this.blocks.get(i));
        }
        this.blocks.clear();
    }
}
