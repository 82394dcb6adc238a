/*
 * Keeps a persistent map from string keys to lists of distinct string values. Every change goes
 * through load, which reads the map once and caches it in localMap, then through save, which
 * replaces the cache and rewrites the whole map to a notes file on external storage. The file
 * holds the map as Base64 text of a GZIP-compressed Java-serialized object. deserializeMap reads
 * it back and accepts only a fixed set of collection and String classes. serialize and deserialize
 * apply the same encoding to any object and rethrow failures as RuntimeException.
 */
package unnamed;

import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;


/**
 * 本地存储为Key,Value
 * <p/>
 * Key里面存放put在其中的Key
 * Value里面存放put在Key中的value列表
 */
public class LocalStore {
    /**
     * Null until the first load or save. After that, load returns this same instance, so callers
     * that mutate it change the cache before save persists it.
     */
    static Map<String, List<String>> localMap;

    /**
     * Class names allowed during deserialization. Any other class in the stream makes resolveClass
     * throw InvalidClassException, which load catches and turns into an empty map.
     */
    private static final Set<String> STORED_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.HashMap", "java.util.LinkedHashMap",
            "java.util.ArrayList", "java.util.LinkedList", "java.lang.String"));


    /**
     * 将Key中的value添加到列表中
     */

    public static void addEntry(String key, String value) {
        Map<String, List<String>> map = load();
        List<String> list = map.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            list.add(value);
            map.put(key, list);
        } else {
            // A value already present is skipped, so calling addEntry("a","x") twice leaves ["x"],
            // but save below still rewrites the file each time.
            if (!list.contains(value)) {
                list.add(value);
            }
            map.put(key, list);
        }
        save(map);
    }


    /**
     * 以数组导出存储数据。
     * <p/>
     * 先是Key的数量，然后依次是每个Key、其value的数量和各value
     */

    public static Object[] toArray() {
        // Flattens the map into strings: first the key count, then for each key the key itself,
        // its value count and its values. For {a:[x,y]} the result is ["1","a","2","x","y"], and
        // an empty map gives ["0"]. Keys come out in the map's iteration order.
        Map list = load();
        int keysum = list.size();
        ArrayList<String> result = new ArrayList<String>();
        result.add(keysum + "");
        if (keysum == 0) {
            return result.toArray();
        }
        Set key = list.entrySet();
        for (@SuppressWarnings("unchecked")
             Iterator<Entry<String, List<String>>> it = key.iterator(); it.hasNext(); ) {
            Entry<String, List<String>> entry = it.next();
            String k = entry.getKey();
            List value = entry.getValue();
            result.add(k);
            int valuesum = value.size();
            result.add(valuesum + "");
            for (int j = 0; j < valuesum; j++) {
                String v = (String) value.get(j);
                result.add(v);
            }
        }
        return result.toArray();
    }

    /**
     * 清空本地存储
     */

    public static void clear() {
        Map<String, List<String>> map = load();
        map.clear();
        save(map);
    }


    public static void save(Map<String, List<String>> map) {
        // A null map is ignored, which leaves both the cache and the file unchanged. Otherwise the
        // cache is updated before the write, so it holds the map even if writing fails.
        if (map != null) {
            localMap = map;
            String s = serialize(map);
            writeFile(s);
        }
    }


    public static Map<String, List<String>> load() {
        if (localMap != null) {
            return localMap;
        }
        String s = readFile();
        // An empty string covers an empty file and also a file that could not be created or read,
        // because readFile returns "" in those cases.
        if ("".equals(s)) {
            localMap = new HashMap<String, List<String>>();
        } else {
            Object o;
            try {
                o = deserializeMap(s);
                // Any decoding, class-filter or cast failure falls through to an empty map, which
                // the next save writes over the old file content.
                localMap = (Map<String, List<String>>) o;
            } catch (Exception e) {
                e.printStackTrace();
                localMap = new HashMap<String, List<String>>();
            }
        }
        return localMap;
    }

    private static Object deserializeMap(String data) throws Exception {
        byte[] decodeBase64 = Base64.decode(data.getBytes(), Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(decodeBase64))) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!STORED_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in store");
                }
                return super.resolveClass(desc);
            }
        };
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }

    /**
     * Creates the notes folder and the readme.txt file under the external storage root if they are
     * absent. Returns null only when creating the file throws.
     */
    private static File getNotesFile() {
        File SDFile = Environment.getExternalStorageDirectory();
        String filePath = SDFile.getPath();
        String notesDir = filePath + "/notes";
        File notesFolder = new File(notesDir);
        if (!notesFolder.exists()) {
            notesFolder.mkdir();
        }
        String notesFilePath = filePath + "/notes/readme.txt";
        File file = new File(notesFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
        }
        return file;
    }

    private static void writeFile(String s) {
        try {
            File file = getNotesFile();
            if (file != null) {
                FileOutputStream outStream = new FileOutputStream(file);
                outStream.write(s.getBytes());
                outStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static String readFile() {
        File file = getNotesFile();
        if (file == null) {
            return "";
        }
        String res = "";
        try {
            FileInputStream fin = new FileInputStream(file);
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = new String(buffer, "utf-8");
            fin.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Serialize and compress the object, then Base64-encode it
     */
    public static String serialize(Object obj) {
        try {
            // The order matters: closing the object stream also finishes the GZIP trailer, which
            // must happen before toByteArray reads the buffer. Base64.DEFAULT output contains line
            // breaks, which Base64.decode with DEFAULT accepts.
            ByteArrayOutputStream bo = new ByteArrayOutputStream(64 * 1024);
            GZIPOutputStream zo = new GZIPOutputStream(bo);
            ObjectOutputStream oos = new ObjectOutputStream(zo);
            oos.writeObject(obj);
            oos.close();
            byte[] byteArray = bo.toByteArray();
            byte[] encodeBase64 = Base64.encode(byteArray, Base64.DEFAULT);
            return new String(encodeBase64, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Base64-decode, ungzip and deserialize the object
     */
    public static Object deserialize(String data) {
        try {
            // Any failure is rethrown wrapped in RuntimeException rather than replaced by a
            // default value.
            byte[] decodeBase64 = Base64.decode(data.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bi = new ByteArrayInputStream(decodeBase64);
            GZIPInputStream zi = new GZIPInputStream(bi);
            ObjectInputStream ois = new ObjectInputStream(zi);
            Object o = ois.readObject();
            ois.close();
            return o;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
