/*
 * Keeps one named, file-backed table of Variant values in static state: select names the file and
 * empties the table, load reads that file's entries into it, getValue, putValue and removeValue
 * edit it in memory, and save writes it back. The file holds an entry count followed by key/value
 * records, each value being a type tag byte and its payload, nested for arrays. Both save and
 * commit empty the table afterwards. I/O failures are swallowed: save and load report them only as
 * a false result, and commit not at all.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataStore {
    /**
     * Null until select runs and again after close; checkSelected guards the table accessors with
     * it.
     */
    private static String selectedName;
    /**
     * String keys to Variant values, shared by every static method and emptied by select, save,
     * commit and close.
     */
    private static ObjectHashMap store = new ObjectHashMap();

    public static Variant getValue(String name) {
        checkSelected();
        return (Variant) store.get(name);
    }

    /**
     * Empties the in-memory table and then deletes the selected file; an exception from either
     * step is ignored.
     */
    public static void commit() {
        try {
            store.clear();
            FileStore.deleteFile(selectedName);
        } catch (Exception e) {
        }
    }

    public static boolean save() {
        // The whole file is built in memory and written in one call, so an exception during
        // serialization leaves the existing file untouched.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(8192);
        DataOutputStream dos = new DataOutputStream(bos);
        boolean ok = false;
        try {
            // The entry count comes first so load knows how many key/value records follow.
            dos.writeInt(store.size());
            ObjectHashMap.MapView keys = store.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Variant value = (Variant) store.get(key);
                dos.writeUTF(key);
                writeValue(value, dos);
            }
            FileStore.writeFile(selectedName, bos.toByteArray());
            ok = true;
        } catch (Exception e) {
        }
        // The table is emptied whether or not the write succeeded, so callers must load again to
        // read values after a save.
        store.clear();
        return ok;
    }

    public static void close() {
        // After this, getValue, putValue and removeValue throw until select is called again.
        selectedName = null;
        store.clear();
    }

    /**
     * Reads one tag byte and fills value in place, mirroring writeValue: 1 boolean, 2 int, 3 UTF
     * string, 5 array as a short count followed by that many nested values, 7 float. Any other
     * tag, including the 0 that writeValue emits for unsupported types, resets value to null and
     * reads no payload.
     */
    private static void readValue(Variant value, DataInputStream dis) throws IOException {
        switch (dis.readByte()) {
            case 1:
                value.setBoolean(dis.readBoolean());
                return;
            case 2:
                value.setInt(dis.readInt());
                return;
            case 3:
                value.setString(dis.readUTF());
                return;
            case 5:
                int size = dis.readShort();
                ObjectList array = new ObjectList();
                for (int i = 0; i < size; i++) {
                    Variant element = new Variant();
                    readValue(element, dis);
                    array.add(element);
                }
                value.setArray(array);
                return;
            case 7:
                value.setFloat(dis.readFloat());
                return;
            default:
                value.reset();
                return;
        }
    }

    /**
     * Writes the Variant's type code as the tag, then its payload. Null, objects, refers, maps and
     * bigger values fall to the default and are stored as tag 0 alone, so they load back as null.
     */
    private static void writeValue(Variant value, DataOutputStream dos) throws IOException {
        switch (value.getType()) {
            case 1:
                dos.writeByte(1);
                dos.writeBoolean(value.isTrue());
                return;
            case 2:
                dos.writeByte(2);
                dos.writeInt(value.asInt());
                return;
            case 3:
                dos.writeByte(3);
                dos.writeUTF(value.getString());
                return;
            case 5:
                dos.writeByte(5);
                ObjectList array = value.getArray();
                // The array length is written as a 16-bit short, matching the readShort in
                // readValue.
                dos.writeShort(array.size());
                for (int i = 0; i < array.size(); i++) {
                    writeValue((Variant) array.get(i), dos);
                }
                return;
            case 7:
                dos.writeByte(7);
                dos.writeFloat(value.getFloat());
                return;
            default:
                dos.writeByte(0);
                return;
        }
    }

    public static void putValue(String key, Variant value) {
        checkSelected();
        // The stored value comes from the Variant copy constructor, so later scalar changes to the
        // caller's Variant do not reach the store, but string, array and map payloads stay shared.
        store.put(key, new Variant(value));
    }

    /**
     * Empties the table and switches to name without reading anything; the result tells whether
     * that file already exists, so the caller decides whether to call load.
     */
    public static boolean select(String name) {
        store.clear();
        selectedName = name;
        return FileStore.fileExists(name);
    }

    /**
     * Throws GameException when no name is selected, i.e. before the first select or after close.
     */
    private static void checkSelected() {
        if (selectedName == null) {
            throw new GameException("Haven't select data");
        }
    }

    public static void removeValue(String key) {
        checkSelected();
        store.remove(key);
    }

    /**
     * Adds the file's entries to the current table without emptying it first. It returns false if
     * the file is missing or any read fails, and entries read before a failure stay in the table.
     */
    public static boolean load() {
        boolean ok = false;
        if (FileStore.fileExists(selectedName)) {
            try {
                DataInputStream dis = new DataInputStream(new BufferedInputStream(FileStore.openFile(selectedName)));
                int size = dis.readInt();
                for (int i = 0; i < size; i++) {
                    String key = dis.readUTF();
                    Variant value = new Variant();
                    readValue(value, dis);
                    store.put(key, value);
                }
                dis.close();
                ok = true;
            } catch (Exception e) {
            }
        }
        return ok;
    }
}
