/*
 * Tracks one process-wide byte budget in static state: reset derives it from two settings,
 * allocate subtracts from it, and when a request would not fit it asks registered MemoryBuffer
 * reclaimers, largest releasable size first, to free bytes before subtracting.
 */
package unnamed;

public final class MemoryBudget {
    private static int remaining;
    private static ObjectList reclaimers;

    public static int getRemaining() {
        return remaining;
    }

    public static void addRemaining(int amount) {
        remaining += amount;
    }

    public static void reset() {
        int totalMemory = GameSettings.getIntSetting("TotalMemory");
        int keepMemory = GameSettings.getIntSetting("KeepMemory");
        // Both settings are counted in units of 1024, e.g. 64 and 16 give 49152.
        remaining = (totalMemory - keepMemory) * 1024;
    }

    public static void allocate(int size) {
        // A negative remaining, such as the initial -1 before reset, skips reclaiming, and
        // subtracting keeps it negative.
        if (remaining > size || remaining < 0) {
            remaining -= size;
        } else {
            reclaim(size, true);
            remaining -= size;
        }
    }

    private static void reclaim(int size, boolean fail) {
        do {
            MemoryBuffer candidate = null;
            // Only reclaimers reporting more than 65536 releasable bytes qualify; on a tie the
            // earlier one is kept.
            int quota = 65536;

            for (int i = 0; i < reclaimers.size(); i++) {
                MemoryBuffer reclaimer = (MemoryBuffer) reclaimers.get(i);
                int quotaCandidate = reclaimer.releasableSize();

                if (quotaCandidate > quota) {
                    quota = quotaCandidate;
                    candidate = reclaimer;
                }
            }

            if (candidate == null) {
                if (fail) {
                    String msg = "System memory overflow " + size + ":" + remaining;
                    throw new GameException(msg);
                }

                return;
            }

            // Frees at most the requested size; the loop repeats while remaining is still at or
            // below size.
            candidate.freeBytes(Math.min(size, quota));
        } while (remaining <= size);
    }

    public static void register(MemoryBuffer reclaimer) {
        // Registering the same reclaimer twice adds it once.
        if (reclaimers.indexOf(reclaimer) < 0) {
            reclaimers.add(reclaimer);
        }
    }

    static {
        reclaimers = new ObjectList();
        remaining = -1;
    }
}
