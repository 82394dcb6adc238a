package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The FAQ search index, kept in memory.
 */
public class IndexStoreFactory {
    /**
     * One store per process, shared by every caller; its methods synchronize on the store.
     */
    private static final IndexStore STORE = new IndexStore() {
        private final Map<String, TermEntry> entries = new HashMap<>();

        @Override
        public void finish() {
            // Nothing to flush: entries are kept in memory as they are written.
        }

        @Override
        public synchronized void write(List<TermEntry> batch) {
            for (TermEntry entry : batch) {
                // Keyed by word, so a later entry for the same word replaces the earlier one.
                entries.put(entry.word, entry);
            }
        }

        @Override
        public synchronized TermEntry getWordEntry(String value) {
            return entries.get(value);
        }
    };

    public static IndexStore getStore() {
        return STORE;
    }
}
