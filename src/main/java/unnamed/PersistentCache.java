/*
 * Keeps a string-to-string map in memory and on disk under basePath/folderName/fileName. The map
 * is loaded from the file once on first use. Each put or remove that changes the map rewrites the
 * whole file. The file holds Java serialization of the map, gzip-compressed and then
 * Base64-encoded. The path fields are read again on every file access, but the in-memory map is
 * not reloaded when they change.
 */
package unnamed;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class PersistentCache {
    public static String folderName = "Log";
    public static String fileName = "log";
    public static String basePath = "";

    /**
     * Loads the map if needed, stores the value, then saves the whole map to disk.
     */
    public static void put(String key, String val) {
        Map<String, String> locCache = getCache();
        locCache.put(key, val);
        save(locCache);
    }

    public static void remove(String key) {
        Map<String, String> locCache = getCache();
        // The file is rewritten only when the key was present.
        if (locCache.containsKey(key)) {
            locCache.remove(key);
            save(locCache);
        }
    }

    static Map<String, String> cache;

    private static void save(Map<String, String> locCache) {
        if (locCache != null) {
            cache = locCache;
            String value = serialize(locCache);
            writeFile(value);
        }
    }

    private static Map<String, String> getCache() {
        // Lazy load: the file is read only while the in-memory map is still null.
        if (cache != null) return cache;
        String readFile = readFile();
        // An empty or unreadable file starts an empty map.
        if ("".equals(readFile)) {
            cache = new HashMap<String, String>();
        } else {
            try {
                cache = (Map<String, String>) deserialize(readFile);
            } catch (Exception ex) {
                ex.printStackTrace();
                cache = new HashMap<String, String>();
            }
        }
        return cache;
    }

    private static File getCacheFile() {
        File fxFile = new File(basePath);
        // With an empty basePath, the path becomes "/" + folderName, which is at the filesystem
        // root.
        File dirFxFile = new File(fxFile.getPath() + "/" + folderName);
        if (!dirFxFile.exists()) {
            // mkdir creates only the last directory, so basePath itself must already exist.
            dirFxFile.mkdir();
        }
        File dirFile = new File(fxFile.getPath() + "/" + folderName + "/" + fileName);
        if (!dirFile.exists()) {
            try {
                dirFile.createNewFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                // Null makes writeFile skip writing and readFile return an empty string.
                dirFile = null;
            }
        }
        return dirFile;
    }

    private static void writeFile(String value) {
        try {
            File file = getCacheFile();
            if (file != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // The file is opened without append, so each write replaces the previous content.
                fileOutputStream.write((value).getBytes());
                fileOutputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String readFile() {
        String readFile = "";
        File file = getCacheFile();
        if (file == null) {
            return readFile;
        }

        try {
            InputStream instream = new FileInputStream(file);
            // The whole file is read in one call, with its size taken from available(). The
            // content is Base64 text, so reading it as UTF-8 matches the bytes written.
            int length = instream.available();
            byte[] buffer = new byte[length];
            instream.read(buffer);
            readFile = new String(buffer, "utf-8");
            instream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return readFile;
    }


    public static String serialize(Object obj) {
        try {
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream(65536);
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(arrayOutputStream);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(gzipOutputStream);
            objectOutputStream.writeObject(obj);
            // Closing the object stream first closes the gzip stream, which writes its trailer.
            // Only then are the compressed bytes complete for toByteArray.
            objectOutputStream.close();
            byte[] bArr = arrayOutputStream.toByteArray();
            // Flag 0 is Android's default Base64 mode. Any failure is rethrown unchecked.
            return new String(Base64.encode(bArr, 0), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object deserialize(String str)  {
        try {
            // Undoes serialize in reverse order. Bad Base64, gzip or object data is rethrown as a
            // RuntimeException.
            byte[] byteData = Base64.decode(str.getBytes(), 0);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteData);
            GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);
            ObjectInputStream objectInputStream = new ObjectInputStream(gzipInputStream);
            Object object = objectInputStream.readObject();
            objectInputStream.close();
            return object;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
