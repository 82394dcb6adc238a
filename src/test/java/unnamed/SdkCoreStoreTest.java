/*
 * Robolectric tests for two static stores. RecordStore is pointed at a temporary folder before
 * every call. LocalStore has its cached localMap set to null before it is read back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's file stores keep what they are given across a fresh read of the file. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreStoreTest {
    /**
     * TemporaryFolder gives each test a new empty directory, so acc.bin starts without records.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** RecordStore keeps its location in shared statics: like its callers, point it before each access. */
    private void at() {
        RecordStore.baseDir = folder.getRoot().getPath();
        RecordStore.setStorage("data", "acc.bin");
    }

    @Test
    public void recordStoreKeepsRecordsInItsFile() {
        at();
        RecordStore.saveRecord("sql_sdk_account", "u1,p1");
        at();
        RecordStore.saveRecord("sql_sdk_pre_login_type", "normal");
        at();
        // Saving a key that already exists replaces its value, so the account reads back as u2,p2
        // and not u1,p1.
        RecordStore.saveRecord("sql_sdk_account", "u2,p2");
        at();
        RecordStore.deleteRecord("sql_sdk_pre_login_type");
        at();
        assertEquals("u2,p2", RecordStore.getRecord("sql_sdk_account"));
        at();
        assertNull(RecordStore.getRecord("sql_sdk_pre_login_type"));
        at();
        // Exactly one record is left: the second save of the account did not add a duplicate, and
        // the delete removed the login type.
        assertEquals(1, RecordStore.getAllRecords().size());
    }

    @Test
    public void localStoreListsEntriesPerKeyAfterReload() {
        LocalStore.clear();
        LocalStore.addEntry("gem60", "imei-1");
        LocalStore.addEntry("gem60", "imei-2");
        // A repeated imei under the same key is not added again, so gem60 ends with two entries,
        // not three.
        LocalStore.addEntry("gem60", "imei-1");
        LocalStore.addEntry("card", "imei-1");
        // Nulling localMap means toArray cannot reuse the map that the addEntry calls filled.
        LocalStore.localMap = null;
        Object[] all = LocalStore.toArray();
        // The first element is the key count as text: gem60 and card give "2".
        assertEquals("2", all[0]);
        String text = java.util.Arrays.toString(all);
        // Each key is followed by its entry count and then its entries, in the order they were
        // added.
        assertEquals(true, text.contains("gem60, 2, imei-1, imei-2"));
        assertEquals(true, text.contains("card, 1, imei-1"));
        LocalStore.clear();
        LocalStore.localMap = null;
        // With nothing stored, only the key count "0" remains.
        assertArrayEquals(new Object[]{"0"}, LocalStore.toArray());
    }
}
