/*
 * Loads numbered ".te" table files into memory and decodes item records into nested Variant lists.
 * getTable looks a table up by id in a shared MemoryBuffer, using one reused IntHolder key that
 * equals matches against the table id, and reads the file on a miss. Each table reports its
 * estimated size to MemoryBudget and returns it in release. loadItem positions the in-memory data
 * stream at an item, decodes the item's columns using the per-column type lists in records, then
 * rewinds the stream. Unless fresh objects are requested, results come from two ring pools that
 * are overwritten when they wrap.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class TableReader implements Block {

    private static MemoryBuffer cache = new MemoryBuffer(2097152, 4194304);

    /**
     * Ring of 512 Variants for single values. A slot is handed out again 512 calls later, so
     * callers must copy results they keep, or request fresh objects.
     */
    private static Variant[] bufferPool;
    private static int bufferPoolIndex;

    /**
     * Ring of 64 Variants for the item and column containers, reused after 64 calls.
     */
    private static Variant[] secondaryPool;
    private static int secondaryPoolIndex;

    /**
     * Per-column byte counts for the item being decoded, shared by every table. A table can
     * therefore have at most 64 columns, and overlapping decodes would overwrite each other's
     * counts.
     */
    private static short[] counts;
    /**
     * Reused lookup key for getTable; equals accepts it in place of a TableReader.
     */
    private static IntHolder cacheKey;

    private String[] strings;
    private int memorySize;
    private short[][] records;
    private int[] offsets;
    private byte[] data;

    private ByteArrayInputStream byteStream;
    private DataInputStream dataStream;

    private int id;

    static {
        MemoryBudget.register(cache);

        bufferPool = new Variant[512];
        bufferPoolIndex = 0;
        for (int i = 0; i < bufferPool.length; i++) {
            bufferPool[i] = new Variant();
        }

        secondaryPool = new Variant[64];
        secondaryPoolIndex = 0;
        for (int i = 0; i < secondaryPool.length; i++) {
            secondaryPool[i] = new Variant();
        }

        counts = new short[64];
        cacheKey = new IntHolder(0);
    }

    private TableReader(int id) {
        int i;

        try {
            String s = ValueUtil.formatName(id, ".te");
            // The file is read in order: the string pool (int count, then per string a short
            // length and chars, each translated), column type lists (int count, then a short
            // length and shorts each), item offsets (int count, then ints) and raw item data (int
            // length, then bytes).
            DataInputStream stream = new DataInputStream(new BufferedInputStream(FileStore.openStream(s)));

            strings = new String[stream.readInt()];
            for (int i2 = 0; i2 < strings.length; i2++) {
                strings[i2] = StringTranslator.translate(readString(stream));
                memorySize += strings[i2].length() * 2 /* this is a char */ + 32 * 2 /* pointers */;
            }

            records = new short[stream.readInt()][];
            for (int i2 = 0; i2 < records.length; i2++) {
                short[] ss = new short[stream.readShort()];
                // The size estimate adds 2 bytes per short plus 16 per array, 4 per offset and 1
                // per data byte. It is charged to MemoryBudget only once the whole file has been
                // read.
                memorySize += ss.length * 2 + 16 /* array meta-data */;

                for (int i3 = 0; i3 < ss.length; i3++) {
                    ss[i3] = stream.readShort();
                }

                records[i2] = ss;
            }

            offsets = new int[stream.readInt()];
            memorySize += offsets.length * 4;
            for (i = 0; i < offsets.length; i++) {
                offsets[i] = stream.readInt();
            }

            data = new byte[stream.readInt()];
            memorySize += data.length;

            stream.readFully(data);
            // The data is kept in memory and wrapped in streams, so item loads can seek with
            // skipBytes and rewind with reset.
            byteStream = new ByteArrayInputStream(data);
            dataStream = new DataInputStream(byteStream);
            stream.close();

            this.id = id;
            MemoryBudget.allocate(memorySize);
        } catch (Exception e) {
            // Any read failure, such as a truncated file, is rethrown as GameException naming the
            // table id.
            e.printStackTrace(System.out);
            throw new GameException("Don't load table " + id);
        }
    }

    public static int itemCount(int id) {
        return getTable(id).count();
    }

    /**
     * Reads one value of the given type code, appends it to jobList and returns the bytes
     * consumed, so callers can match the column's byte count. Code 0 is a 2-byte index into the
     * string pool, 1 a float and 2 an int (4 bytes each), 3 a short (2 bytes) and 4 a byte (1
     * byte). Any other code appends a reset Variant and consumes 0 bytes.
     */
    private int readValue(int type, ObjectList jobList, boolean cached) throws IOException {
        int read = 2;

        Variant buf;
        // With cached set each value is a new Variant; otherwise it comes from the 512-slot ring.
        if (cached) {
            buf = new Variant();
        } else {
            buf = nextPooledBuffer();
        }

        switch (type) {
            case 0:
                buf.setString(strings[dataStream.readShort()]);
                jobList.add(buf);
                break;

            case 1:
                buf.setFloat(dataStream.readFloat());
                jobList.add(buf);
                read = 4;
                break;

            case 2:
                buf.setInt(dataStream.readInt());
                jobList.add(buf);
                read = 4;
                break;

            case 3:
                buf.setInt(dataStream.readShort());
                jobList.add(buf);
                break;

            case 4:
                buf.setInt(dataStream.readByte());
                jobList.add(buf);
                read = 1;
                break;

            default:
                buf.reset();
                jobList.add(buf);
                read = 0;
                break;
        }

        return read;
    }

    public static void clearCache() {
        cache.clear();
    }

    public static Variant loadItem(int tableId, int itemId, ObjectList jobList, boolean pooled) {
        Variant buf;

        // A true flag gives a fresh outer Variant, otherwise a slot from the 64-slot ring. The
        // flag is passed on so inner Variants follow the same choice.
        if (pooled) {
            buf = new Variant();
        } else {
            buf = nextBuffer();
        }

        TableReader table = getTable(tableId);
        try {
            // jobList lists the column indices to decode. The result's array holds one Variant per
            // selected column, and each of those holds that column's values.
            table.loadItemsInto(itemId, buf.getArray(), jobList, pooled);
            return buf;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new GameException("Don't load item " + tableId + ":" + itemId);
        }
    }

    public static Variant loadItem(int tableId, int itemId, boolean pooled) {
        Variant buf;

        if (pooled) {
            buf = new Variant();
        } else {
            buf = nextBuffer();
        }

        TableReader table = getTable(tableId);
        try {
            // Decodes every column, so the result's array holds one Variant per column.
            table.loadAllItemsInto(itemId, buf.getArray(), pooled);
            return buf;
        } catch (Exception e) {
            e.printStackTrace(System.out);
            throw new GameException("Don't load item " + tableId + ":" + itemId);
        }
    }

    public static TableReader getTable(int id) {
        TableReader table = (TableReader) cache.getBlock(cacheKey.setValue(id));
        // On a miss the whole file is read and added to the cache, so the first lookup of a table
        // pays the full load cost.
        if (table == null) {
            table = new TableReader(id);
            cache.addBlock(table);
        }
        return table;
    }

    private String readString(DataInputStream stream) throws IOException {
        char[] cs = new char[stream.readShort()];
        for (int i = 0; i < cs.length; i++) {
            cs[i] = stream.readChar();
        }
        return String.valueOf(cs);
    }

    private static Variant nextBuffer() {
        int index = secondaryPoolIndex++;

        // The index wraps to 0 after the last slot: a call at index 63 returns slot 63 and the
        // next call returns slot 0.
        if (secondaryPoolIndex == secondaryPool.length) {
            secondaryPoolIndex = 0;
        }

        return secondaryPool[index];
    }

    private static Variant nextPooledBuffer() {
        int index = bufferPoolIndex++;

        if (bufferPoolIndex == bufferPool.length) {
            bufferPoolIndex = 0;
        }

        return bufferPool[index];
    }

    @Override
    public int size() {
        return memorySize;
    }

    public void loadItemsInto(int itemId, ObjectList output, ObjectList selectedColumns, boolean cached) throws IOException {
        // Items are numbered from 1 and use two offsets each; item n's data starts offsets[2n - 1]
        // bytes into data, so item 1 reads offsets[1]. The skip is absolute because every load
        // ends with reset.
        dataStream.skipBytes(offsets[itemId * 2 - 1]);
        output.clear();

        for (int i2 = 0; i2 < records.length; i2++) {
            // Each item begins with one short per column giving that column's byte length for this
            // item.
            counts[i2] = dataStream.readShort();
        }

        // Columns after the highest selected index are neither read nor skipped, because the reset
        // below makes that unnecessary.
        int lastNeededColumn = ((Variant)selectedColumns.get(selectedColumns.size() - 1)).asInt();

        for (int i2 = 0, currentJobIndex = 0; i2 <= lastNeededColumn; i2++) {
            // selectedColumns must be strictly ascending. currentJobIndex advances only on a
            // match, so an out-of-order or repeated index stops later columns from matching.
            if (((Variant)selectedColumns.get(currentJobIndex)).asInt() == i2) {
                Variant element;
                if (cached) {
                    element = new Variant();
                } else {
                    element = nextBuffer();
                }

                ObjectList jobList = element.getArray();
                jobList.clear();

                short[] ss = records[i2];

                // read whole rows until the column's byte count is consumed
                int i3 = 0;
                while (i3 < counts[i2]) {
                    for (int i4 = 0; i4 < ss.length; i4++) {
                        // A row is one value per type in records[i2]. Types 3 and 1 make 6-byte
                        // rows, so a count of 12 yields two rows and four values. The count is
                        // only checked between whole rows.
                        i3 = readValue(ss[i4], jobList, cached) + i3;
                    }
                }

                output.add(element);
                currentJobIndex++;
            } else {
                // Unselected columns are passed over by their byte count.
                dataStream.skipBytes(counts[i2]);
            }
        }

        // Rewinds to the stream's mark, which is the start of data because no mark is ever set, so
        // the next load's offset counts from 0.
        dataStream.reset();
    }

    public void loadAllItemsInto(int itemId, ObjectList output, boolean cached) throws IOException {
        // Uses the same seek, count header and row decoding as loadItemsInto, but decodes every
        // column.
        dataStream.skipBytes(offsets[itemId * 2 - 1]);
        output.clear();

        for (int i2 = 0; i2 < records.length; i2++) {
            counts[i2] = dataStream.readShort();
        }

        for (int i2 = 0; i2 < records.length; i2++) {
            Variant element;
            if (cached) {
                element = new Variant();
            } else {
                element = nextBuffer();
            }

            ObjectList jobList = element.getArray();
            jobList.clear();

            short[] ss = records[i2];

            // read whole rows until the column's byte count is consumed
            int i3 = 0;
            while (i3 < counts[i2]) {
                for (int i4 = 0; i4 < ss.length; i4++) {
                    i3 = readValue(ss[i4], jobList, cached) + i3;
                }
            }

            output.add(element);
        }

        dataStream.reset();
    }

    @Override
    public boolean isReclaimable() {
        return true;
    }

    public int count() {
        // Two offset ints per item, so 10 offsets mean items 1 to 5.
        return offsets.length / 2;
    }

    @Override
    public boolean equals(Object o) {
        int id;
        // Matches either another table or the IntHolder lookup key by id; any other argument type
        // throws ClassCastException.
        if (o instanceof TableReader) {
            id = ((TableReader)o).id;
        } else {
            id = ((IntHolder)o).value;
        }

        return this.id == id;
    }

    @Override
    public int hashCode() {
        // Uses the id so that it agrees with equals between tables.
        return id;
    }

    @Override
    public void release() {
        strings = null;
        records = null;
        offsets = null;
        data = null;
        byteStream = null;
        dataStream = null;

        // Returns the estimate to MemoryBudget and zeros it so size() reports 0. The table cannot
        // decode items after this.
        MemoryBudget.addRemaining(memorySize);
        memorySize = 0;
    }
}
