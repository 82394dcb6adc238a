package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatConvIndexTest {

    @Test
    public void buildWritesScoredWordsAndPrefixesToTheIndex() {
        // 100 is the document count behind idf.
        TrieBuilder builder = new TrieBuilder(100);
        // The second and third arguments are position and document: weights are keyed by documents
        // 1 and 2, and position 0 weighs more than position 3.
        builder.addWord("refund", 0, 1);
        builder.addWord("refund", 3, 2);
        builder.addWord("login", 0, 2);
        builder.build();

        IndexStore store = IndexStoreFactory.getStore();
        TermEntry refund = store.getWordEntry("refund");
        assertEquals(2, refund.weights.size());
        // Both documents hold the word, so idf is log10(100 / 2); the earlier position weighs more.
        assertEquals(Math.log10(50), refund.weights.get(1), 1e-9);
        assertTrue(refund.weights.get(1) > refund.weights.get(2));
        assertEquals(3, refund.count);
        // Prefixes from the third letter on are indexed, the two-letter one is not.
        assertNotNull(store.getWordEntry("ref"));
        assertNotNull(store.getWordEntry("refun"));
        assertNull(store.getWordEntry("re"));
        // "login" is in one document only, so it has one weight.
        assertEquals(1, store.getWordEntry("login").weights.size());
    }
}
