/*
 * Covers file lookup with a patch directory over the bundled assets, making folders, reading a
 * gzip entry from an update pack, saving and reloading a record of typed values, and reading one
 * item from a binary table file. setUp initializes the static FileStore with the Robolectric
 * application before every test, so each test reads and writes through that store's base
 * directory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineStorageTest {
    @Before
    public void setUp() {
        FileStore.initialize(RuntimeEnvironment.getApplication());
    }

    private static String text(InputStream in) {
        // The "\A" delimiter makes Scanner return the whole stream as one token. trim drops
        // surrounding whitespace so that asset text and patch text compare by content alone.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next().trim();
    }

    @Test
    public void patchDirectoryComesBeforeAssets() {
        // The bundled "agent" text is read before any patch exists, to serve as the baseline.
        String asset = text(FileStore.openStream("agent"));
        FileStore.writeFile("patch/agent", "7,7".getBytes());
        // With patching off, the asset wins even though patch/agent now exists. Turning patching
        // on below makes the patch file win.
        FileStore.setPatchEnabled(false);
        assertEquals(asset, text(FileStore.openStream("agent")));
        FileStore.setPatchEnabled(true);
        assertEquals("7,7", text(FileStore.openStream("agent")));
        assertTrue(FileStore.exists2("agent", false));
        assertFalse(FileStore.exists2("no-such-file", true));
    }

    @Test
    public void makingAFolderKeepsAnExistingOneAndReplacesAFile() {
        FileStore.writeFile("saves/slot1", "7".getBytes());
        // Called on a folder that already holds slot1, it must keep that file.
        FileStore.ensureDir("saves");
        assertTrue(FileStore.fileExists("saves/slot1"));
        FileStore.writeFile("plain", "7".getBytes());
        // "plain" is a regular file at this point, and ensureDir must replace it with a directory.
        FileStore.ensureDir("plain");
        assertTrue(new File(FileStore.getBaseDir() + "plain").isDirectory());
    }

    @Test
    public void packedEntryThatFillsTheBufferIsRead() throws Exception {
        // 2 MiB of zeros, packed as a gzip entry of an update pack.
        byte[] big = new byte[2 * 1024 * 1024];
        RenderFiles.packed("big.csv", big);

        // Opening runs on a daemon thread and is awaited for at most 10 seconds. A read that never
        // finishes then fails the test instead of hanging it, and the stuck thread does not keep
        // the JVM alive.
        FutureTask<InputStream> open = new FutureTask<>(() -> FileStore.openStream("big.csv"));
        Thread reader = new Thread(open);
        reader.setDaemon(true);
        reader.start();
        // available() equal to the full 2097152 bytes shows the whole entry came back.
        assertEquals(big.length, open.get(10, TimeUnit.SECONDS).available());
    }

    @Test
    public void savesAndLoadsARecord() {
        // No record has been saved for slot1 yet, so select reports false.
        assertFalse(DataStore.select("slot1"));
        ObjectList list = new ObjectList();
        list.add(new Variant(2.5f));
        list.add(new Variant("x"));
        DataStore.putValue("gold", new Variant(120));
        DataStore.putValue("name", new Variant("kit"));
        DataStore.putValue("bag", new Variant(list));
        DataStore.putValue("on", new Variant(true));
        // The record holds an int, a string, a list of a float and a string, and a boolean.
        assertTrue(DataStore.save());

        assertTrue(DataStore.select("slot1"));
        assertTrue(DataStore.load());
        assertEquals(120, DataStore.getValue("gold").asInt());
        assertEquals("kit", DataStore.getValue("name").getString());
        assertTrue(DataStore.getValue("on").isTrue());
        ObjectList bag = DataStore.getValue("bag").getArray();
        assertEquals(2.5f, ((Variant) bag.get(0)).getFloat(), 0f);
        assertEquals("x", ((Variant) bag.get(1)).getString());

        // After commit the test expects select("slot1") to report false again.
        DataStore.commit();
        assertFalse(DataStore.select("slot1"));
    }

    @Test
    public void readsAnItemOfATable() throws Exception {
        // strings, column type rows, offsets, then the item data
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // One string, "sword": a length of 5, then writeChars stores each char as 2 bytes.
        out.writeInt(1);
        out.writeShort(5);
        out.writeChars("sword");
        // Two columns. Each type row is a count followed by that many type codes: column 0 is (1:
        // 0) and column 1 is (2: 2, 3).
        out.writeInt(2);
        out.writeShort(1);
        out.writeShort(0);          // column 0: a string
        out.writeShort(2);
        out.writeShort(2);          // column 1: an int and a short, repeated
        out.writeShort(3);
        // Offsets come in pairs per item, so 2 offsets describe one item, which itemCount checks
        // below.
        out.writeInt(2);
        out.writeInt(0);
        out.writeInt(0);            // item 1 starts at 0
        ByteArrayOutputStream item = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(item);
        // Item data: 2, then 12, which is the byte size of column 1's two int-and-short pairs, 2 ×
        // (4 + 2). Then string index 0 for column 0, then the pairs (42, 7) and (43, 8).
        d.writeShort(2);
        d.writeShort(12);
        d.writeShort(0);
        d.writeInt(42);
        d.writeShort(7);
        d.writeInt(43);
        d.writeShort(8);
        // The item block is preceded by its byte length.
        out.writeInt(item.size());
        out.write(item.toByteArray());
        FileStore.setPatchEnabled(true);
        // The file name pads id 31 to 0031, which is where TableReader.loadItem(31, …) finds it.
        FileStore.writeFile("patch/0031.te", bytes.toByteArray());

        ObjectList columns = TableReader.loadItem(31, 1, true).getArray();
        assertEquals(1, TableReader.itemCount(31));
        // String index 0 resolves through the string table to "sword", wrapped in a one-element
        // array.
        assertEquals("sword", ((Variant) ((Variant) columns.get(0)).getArray().get(0)).getString());
        ObjectList numbers = ((Variant) columns.get(1)).getArray();
        // The two int-and-short pairs come back flattened into four values: 42, 7, 43, 8.
        assertEquals(4, numbers.size());
        assertEquals(42, ((Variant) numbers.get(0)).asInt());
        assertEquals(8, ((Variant) numbers.get(3)).asInt());
    }
}
