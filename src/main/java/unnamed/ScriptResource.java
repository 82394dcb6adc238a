/*
 * Reads a script asset into memory and charges its estimated size to the memory budget. load()
 * reads a length-prefixed payload and passes it through ValueUtil.mix with the length's decimal
 * text. It then parses a string pool and tables whose strings are looked up by index in that pool.
 * The Block methods report the estimated size and allow reclaiming only while Dialog2.hasEffect
 * finds nothing for the source name. release() drops the tables and returns the bytes to the
 * budget.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * Loaded binary script tables (names and string, float, int and short rows), tracked as a {@link Block}.
 */
public final class ScriptResource implements Block {

    public String[] names;
    public String[][] stringRows;
    public float[][] floatRows;
    public int[][] intRows;
    public short[][] shortRows;
    private int byteSize;
    private String sourceName;

    /** Read a script asset: int length, that many bytes decoded with the length's decimal digits, then the tables. */
    public static ScriptResource load(String sourceName) {
        ScriptResource res = new ScriptResource();
        try {
            DataInputStream in = new DataInputStream(FileStore.openStream(sourceName));
            int length = in.readInt();
            // The mixing input is the decimal text of the length, so a length of 1234 gives the
            // bytes of "1234"; mixing runs before any parsing.
            byte[] lengthBytes = String.valueOf(length).getBytes();
            byte[] data = new byte[length];
            in.readFully(data);
            in.close();
            ValueUtil.mix(data, lengthBytes);
            in = new DataInputStream(new ByteArrayInputStream(data));

            // String pool: each entry is translated on load, and the size estimate counts 2 bytes
            // per character plus 40 per string.
            String[] strings = new String[in.readShort()];
            int size = 0;
            for (int i = 0; i < strings.length; i++) {
                strings[i] = StringTranslator.translate(in.readUTF());
                size = strings[i].length() * 2 + 40 + size;
            }

            String[] names = new String[in.readShort()];
            for (int i = 0; i < names.length; i++) {
                // Names and string rows store short indexes into the pool, so the pool must be
                // read first; each name adds 8 to the estimate.
                names[i] = strings[in.readShort()];
                size += 8;
            }

            // Each row section is a short row count, then for each row a short length followed by
            // its values; counts are signed shorts, so a value above 32767 reads as negative and
            // the array allocation throws.
            String[][] stringRows = new String[in.readShort()][];
            for (int i = 0; i < stringRows.length; i++) {
                int count = in.readShort();
                size = count * 2 + size;
                String[] row = new String[count];
                for (int j = 0; j < row.length; j++) {
                    row[j] = strings[in.readShort()];
                }
                stringRows[i] = row;
            }

            float[][] floatRows = new float[in.readShort()][];
            for (int i = 0; i < floatRows.length; i++) {
                int count = in.readShort();
                size = count * 4 + size;
                float[] row = new float[count];
                for (int j = 0; j < row.length; j++) {
                    row[j] = in.readFloat();
                }
                floatRows[i] = row;
            }

            int[][] intRows = new int[in.readShort()][];
            for (int i = 0; i < intRows.length; i++) {
                int count = in.readShort();
                size = count * 4 + size;
                int[] row = new int[count];
                for (int j = 0; j < row.length; j++) {
                    row[j] = in.readInt();
                }
                intRows[i] = row;
            }

            short[][] shortRows = new short[in.readShort()][];
            for (int i = 0; i < shortRows.length; i++) {
                int count = in.readShort();
                size = count * 2 + size;
                short[] row = new short[count];
                for (int j = 0; j < count; j++) {
                    row[j] = in.readShort();
                }
                shortRows[i] = row;
            }

            res.names = names;
            res.stringRows = stringRows;
            res.floatRows = floatRows;
            res.intRows = intRows;
            res.shortRows = shortRows;
            res.byteSize = size;
            in.close();
            res.sourceName = sourceName;
            // Charged only after parsing succeeds; release() gives the same amount back.
            MemoryBudget.allocate(size);
            return res;
        } catch (Exception e) {
            // Any failure, such as a missing file or truncated data, surfaces as a GameException
            // naming the source.
            throw new GameException("Don't load script " + sourceName);
        }
    }

    @Override
    public int size() {
        return byteSize;
    }

    @Override
    public boolean isReclaimable() {
        // Kept in memory while any dialog's active effect reports a function from this source
        // name.
        return !Dialog2.hasEffect(sourceName);
    }

    @Override
    public boolean equals(Object o) {
        // Accepts either another resource or a plain String name and compares by the name's
        // hashCode, so a resource can be matched against its name; any other argument type fails
        // the cast.
        String name = o instanceof ScriptResource ? ((ScriptResource) o).sourceName : (String) o;
        return sourceName.hashCode() == name.hashCode();
    }

    @Override
    public int hashCode() {
        return sourceName.hashCode();
    }

    @Override
    public void release() {
        names = null;
        stringRows = null;
        floatRows = null;
        intRows = null;
        shortRows = null;
        // Returns the charged bytes, then zeroes byteSize so a second call returns nothing more.
        MemoryBudget.addRemaining(byteSize);
        byteSize = 0;
    }
}
