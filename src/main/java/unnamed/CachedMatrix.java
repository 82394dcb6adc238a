package unnamed;

/**
 * Cached model matrix data for a skeleton module.
 * <p>
 * Each instance stores 12 floats (48 bytes) per bone for every frame
 * of an animation module.
 * <p>
 * Uses {@link MemoryBuffer} for automatic eviction when the cache
 * reaches capacity. Entries are accessed by a computed {@link CacheKey}
 * that combines the skeleton name hash and the module index.
 */
public final class CachedMatrix implements Block {

    /** Reusable key for cache lookups (avoids allocation per query). */
    private static CacheKey keyFactory = new CacheKey();

    /** Global cache: all CachedMatrix blocks keyed by (skeletonName, moduleIndex). */
    private static MemoryBuffer cache;

    /** Composite key: hash(skeletonName) << 8 | moduleIndex. */
    private CacheKey key;

    /** Memory budget tracking. */
    private int byteSize;

    /** Frame counter at last access (used for eviction decisions). */
    private int lastAccess;

    /** Per-frame matrix data, 12 floats per bone. */
    private float[][] pages;

    /** Number of bones in the skeleton (used for buffer sizing). */
    private int rowCount;

    private CachedMatrix(String skeletonName, int moduleIndex) {
        Skeleton sk = Skeleton.getSkeleton(skeletonName);
        // One page per frame from 0 to moduleLength inclusive, hence the +1.
        int frameCount = sk.getModuleLength(moduleIndex) + 1;
        rowCount = sk.getBoneCount();
        // 48 bytes per bone per frame (12 floats) plus 8 per frame slot; e.g. 20 bones and 31
        // frames give 20*31*48 + 31*8 = 30,008 bytes.
        byteSize = rowCount * frameCount * 48 + frameCount * 8;
        // Charged at creation; release returns the same byteSize.
        MemoryBudget.allocate(byteSize);
        key = new CacheKey(skeletonName, moduleIndex);
        pages = new float[frameCount][];
    }

    /**
     * Store a frame's matrices, creating the cache entry for the module if needed.
     * @param skeletonName skeleton name (used for cache key)
     * @param moduleIndex module/animation index
     */
    public static void store(String skeletonName, int moduleIndex, int frameIndex, float[] page) {
        // The shared key is reused for the lookup, so this is not reentrant across threads.
        CachedMatrix entry = (CachedMatrix) cache.getBlock(keyFactory.setKey(skeletonName, moduleIndex));
        if (entry == null) {
            entry = new CachedMatrix(skeletonName, moduleIndex);
            cache.addBlock(entry);
        }
        // Stamping the current frame keeps the entry from being reclaimed during this frame.
        entry.lastAccess = Viewport.getFrameCounter();
        entry.storePage(frameIndex, page);
    }

    /**
     * Initialize the global matrix cache buffer.
     */
    public static void initCache() {
        // A MatrixMemory setting of 0 means the 4096 KB default; the value is in KB and converted
        // to bytes.
        int budgetKB = (GameSettings.getIntSetting("MatrixMemory") == 0 ? 4096 : GameSettings.getIntSetting("MatrixMemory")) * 1024;
        // The buffer gets half the budget as its first argument and the full budget as its second.
        cache = new MemoryBuffer(budgetKB / 2, budgetKB);
        MemoryBudget.register(cache);
    }

    /**
     * Check if a module index is within the cached matrix range.
     * @param moduleIndex the module to check
     * @param extendedRange true for 0-64, false for 0-32
     */
    public static boolean isWithinLimit(int moduleIndex, boolean extendedRange) {
        // Only an upper bound is checked; negative indices pass, and 64 or 32 themselves are
        // allowed.
        boolean limit = true;
        if (extendedRange) {
            if (moduleIndex > 64) limit = false;
        } else {
            if (moduleIndex > 32) limit = false;
        }
        return limit;
    }

    /**
     * Load cached matrices for a skeleton module and frame.
     * @param skeletonName skeleton name
     * @param moduleIndex module/animation index
     * @param frameIndex frame index
     * @param outMatrix destination float array (12 floats per bone)
     * @return true if data was found and copied
     */
    public static boolean load(String skeletonName, int moduleIndex, int frameIndex, float[] outMatrix) {
        CachedMatrix entry = (CachedMatrix) cache.getBlock(keyFactory.setKey(skeletonName, moduleIndex));
        boolean hit = false;
        if (entry != null) {
            entry.lastAccess = Viewport.getFrameCounter();
            hit = entry.copyPage(frameIndex, outMatrix);
        }
        return hit;
    }

    /**
     * Clear all cached matrices.
     */
    public static void clearCache() {
        // Requires initCache to have run, as cache is otherwise null.
        cache.clear();
    }

    // --- Instance methods ------------------------------------------------

    /** Return allocated memory size in bytes. */
    @Override
    public int size() {
        return byteSize;
    }

    /**
     * Store a frame's matrices.
     * Only stores if not already present (one-time population).
     * @param frame frame index (0 to moduleLength)
     * @param values matrix data (12 floats per bone)
     */
    public void storePage(int frame, float[] values) {
        // A frame is written once; later stores for the same frame are ignored even if the data
        // differs.
        if (pages[frame] == null) {
            float[] data = new float[rowCount * 12];
            // Copies exactly rowCount*12 floats, so values must hold at least that many.
            System.arraycopy(values, 0, data, 0, data.length);
            pages[frame] = data;
        }
    }

    /**
     * Check if this entry can be reclaimed.
     */
    @Override
    public boolean isReclaimable() {
        // An entry touched this frame is kept; anything older may be evicted.
        return lastAccess < Viewport.getFrameCounter();
    }

    /**
     * Copy a cached matrix frame out.
     * @return true if frame was cached, false if not (caller should compute)
     */
    public boolean copyPage(int frame, float[] outMatrix) {
        boolean hit = false;
        float[] entry = pages[frame];
        if (entry != null) {
            // outMatrix must hold at least rowCount*12 floats.
            System.arraycopy(entry, 0, outMatrix, 0, entry.length);
            hit = true;
        }
        return hit;
    }

    @Override
    public boolean equals(Object other) {
        // Accepts either another entry or a bare CacheKey, so lookups by key match stored blocks.
        CacheKey otherKey = other instanceof CachedMatrix
                ? ((CachedMatrix) other).key
                : (CacheKey) other;
        // Equality is by key hash only, so two skeleton/module pairs with equal hashes share one
        // entry.
        return key.equals(otherKey);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public void release() {
        // Dropping refs lets the pages be collected; the entry must not be used after release.
        pages = null;
        key = null;
        MemoryBudget.addRemaining(byteSize);
        byteSize = 0;
    }

    // --- Inner: cache key (hash of skeleton name + module index) ---------

    /**
     * Composite cache key: {@code (skeletonName.hashCode() << 8) + moduleIndex}.
     */
    static final class CacheKey {
        public int hash;

        public CacheKey() {}

        public CacheKey(String skeletonName, int moduleIndex) {
            setKey(skeletonName, moduleIndex);
        }

        public CacheKey setKey(String skeletonName, int moduleIndex) {
            // Name hash shifted 8 bits plus the index; module indices of 256 or more, or negative
            // ones, overlap with other names' keys.
            hash = (skeletonName.hashCode() << 8) + moduleIndex;
            return this;
        }

        @Override
        public boolean equals(Object other) {
            CacheKey k = (CacheKey) other;
            return hash == k.hash;
        }

        @Override
        public int hashCode() {
            return hash;
        }

    }
}
