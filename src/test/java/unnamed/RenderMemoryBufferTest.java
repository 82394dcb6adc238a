/*
 * Checks MemoryBuffer eviction and overflow reporting with Chunk blocks that record their release,
 * and checks that the global MemoryBudget refuses an allocation that only the newest block could
 * pay for. The budget test changes and restores shared static budget state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The per-type LRU caches evict reclaimable blocks, oldest first, to stay under their budget. */
public class RenderMemoryBufferTest {

    /**
     * A block of fixed size whose reclaimable flag each test sets, and which records whether
     * release was called.
     */
    static final class Chunk implements Block {
        final int bytes;
        boolean reclaimable = true;
        boolean released;

        Chunk(int bytes) {
            this.bytes = bytes;
        }

        public boolean isReclaimable() {
            return reclaimable;
        }

        public void release() {
            released = true;
        }

        public int size() {
            return bytes;
        }
    }

    @Test
    public void addingPastTheCapacityEvictsTheLeastRecentlyUsedReclaimableBlock() {
        MemoryBuffer buffer = new MemoryBuffer(50, 100);
        Chunk a = new Chunk(40);
        Chunk b = new Chunk(40);
        Chunk pinned = new Chunk(10);
        pinned.reclaimable = false;
        buffer.addBlock(pinned);
        buffer.addBlock(a);
        // Sizes so far: 10 + 40 + 40 = 90, within the capacity of 100.
        buffer.addBlock(b);
        // a lookup makes a the most recently used, so b is the oldest reclaimable block now
        assertSame(a, buffer.getBlock(a));

        Chunk c = new Chunk(30);
        // 90 + 30 = 120 is over 100; the pinned block is skipped, a was just used, so b goes and
        // 80 remains.
        buffer.addBlock(c);
        assertTrue(b.released);
        assertNull(buffer.getBlock(b));
        assertFalse(a.released);
        assertFalse(pinned.released);
        assertSame(c, buffer.getBlock(c));
        assertEquals(3, buffer.getBlocks().getSize());
    }

    @Test
    public void blocksThatCannotBeReclaimedOverflowTheBudget() {
        MemoryBuffer buffer = new MemoryBuffer(50, 100);
        Chunk a = new Chunk(60);
        a.reclaimable = false;
        buffer.addBlock(a);
        Chunk b = new Chunk(60);
        b.reclaimable = false;
        try {
            // Neither block can be reclaimed, so 60 + 60 = 120 against a capacity of 100 is
            // reported as a GameException.
            buffer.addBlock(b);
            fail("expected the overflow to be reported");
        } catch (GameException expected) {
            assertTrue(expected.getMessage().contains("overflow 120:100"));
        }
        assertFalse(a.released);
    }

    /**
     * The timeout stops the test if the allocation never returns.
     */
    @Test(timeout = 10000)
    public void theBudgetDoesNotCountTheNewestBlockAsReclaimable() {
        MemoryBuffer buffer = new MemoryBuffer(0, 1 << 20);
        MemoryBudget.register(buffer);
        Chunk newest = new Chunk(100000);
        buffer.addBlock(newest);
        int saved = MemoryBudget.getRemaining();
        // Adding 1000 - saved sets the remaining budget to exactly 1000, below the 5000 requested.
        MemoryBudget.addRemaining(1000 - saved);
        try {
            // only the newest block could be freed, and freeBytes never frees it
            MemoryBudget.allocate(5000);
            fail("expected the overflow to be reported");
        } catch (GameException expected) {
            assertTrue(expected.getMessage().contains("System memory overflow"));
        } finally {
            // Restores the remaining budget, and keeps the still-registered block from being
            // reclaimed afterwards.
            newest.reclaimable = false;
            MemoryBudget.addRemaining(saved - MemoryBudget.getRemaining());
        }
        assertFalse(newest.released);
    }
}
