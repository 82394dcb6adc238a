/*
 * Stores ints in a fixed-size array with push, pop and peek at the end, and caches a 31-based
 * rolling hash that every mutator clears. acquire() hands out a static pool of 64 instances
 * round-robin, so each instance is handed out again after 64 more calls.
 */
package unnamed;

/**
 * Pooled integer stack/array with a cached hash. Reuses a fixed pool of 64 instances acquired round-robin, avoiding
 * allocation for short-lived sequences.
 */
public final class PooledIntList {

    private static int nextPoolIndex;
    private static PooledIntList[] pool = new PooledIntList[64];

    static {
        for (int i = 0; i < pool.length; i++) {
            pool[i] = new PooledIntList(16);
        }
        // Each pooled list holds 16 ints; the budget charge of 64 bytes per instance matches 16
        // four-byte ints, 4096 bytes in all.
        MemoryBudget.allocate(pool.length * 64);
    }

    /**
     * 0 means not yet computed, so a list whose real hash is 0 recomputes it on every call.
     */
    private int cachedHash;
    private int[] data;
    private int size;

    public PooledIntList(int capacity) {
        data = new int[capacity];
        size = 0;
    }

    /** Copy constructor. */
    public PooledIntList(PooledIntList list) {
        data = new int[list.data.length];
        copyFrom(list);
    }

    /**
     * Does not clear the instance, so callers start with reset(); the index wraps from 63 back to
     * 0.
     */
    public static PooledIntList acquire() {
        int i = nextPoolIndex++;
        if (nextPoolIndex == pool.length) {
            nextPoolIndex = 0;
        }
        return pool[i];
    }

    /** Clear without reallocation, resetting the hash cache. */
    public PooledIntList reset() {
        size = 0;
        cachedHash = 0;
        return this;
    }

    public void pop() {
        cachedHash = 0;
        size--;
    }

    public PooledIntList push(int value) {
        // There is no growth: pushing past the array length, such as a 17th push on a pooled list,
        // throws ArrayIndexOutOfBoundsException.
        data[size++] = value;
        cachedHash = 0;
        return this;
    }

    /**
     * Copies the cached hash along with the contents; this list's array must hold at least
     * list.size entries.
     */
    public PooledIntList copyFrom(PooledIntList list) {
        for (int i = 0; i < list.size; i++) {
            data[i] = list.data[i];
        }
        size = list.size;
        cachedHash = list.cachedHash;
        return this;
    }

    public void pushHashed(String s, int i, int i1) {
        // Pushes one combined value: for a string hash h with 2 and 3 it pushes (h*31+2)*31+3.
        int hash = (s.hashCode() * 31 + i) * 31 + i1;
        cachedHash = 0;
        data[size++] = hash;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares size and the cached hash as a quick reject, then the contents.
        if (!(o instanceof PooledIntList)) {
            return false;
        }
        PooledIntList list = (PooledIntList) o;
        if (size != list.size || hashCode() != list.hashCode()) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (data[i] != list.data[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (cachedHash == 0) {
            // Folds the entries left to right: [1,2] gives (0*31+1)*31+2 = 33.
            for (int i = 0; i < size; i++) {
                cachedHash = cachedHash * 31 + data[i];
            }
        }
        return cachedHash;
    }

    public int peek() {
        return data[size - 1];
    }

    @Override
    public String toString() {
        // Formats a list as [1,2,3], and an empty list as [].
        StringBuffer buffer = new StringBuffer("[");
        for (int i = 0; i < size; i++) {
            buffer.append(data[i]);
            if (i < size - 1) {
                buffer.append(',');
            }
        }
        return buffer.append(']').toString();
    }
}
