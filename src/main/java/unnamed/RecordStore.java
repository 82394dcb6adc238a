/*
 * Keeps a string-to-string map in a single file, rewriting the whole file on every change. Each
 * public record operation reads the file, decodes it through Base64, GZIP and Java object
 * deserialization, changes the map and encodes it back the same way. The target file is built from
 * the static baseDir, dirName and fileName, which all callers share. setStorage must therefore run
 * before any operation that should use a different file.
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

public class RecordStore {
    public static String dirName = "notes";
    public static String fileName = "data.txt";
    public static String baseDir = "";

    /**
     * Changes the shared target for every later call from any caller; baseDir is left as it is.
     */
    public static void setStorage(String directory, String filename)
    {
        dirName = directory;
        fileName = filename;
    }

    /**
     * Loads the full map, adds or replaces the key, and writes the full map back, so each save
     * costs as much as the whole store, not just the one record.
     */
    public static void  saveRecord(String key,String value)
    {
        Logger2.info("SdkInvoker", "saveFileRecord:" + value);
        Map map = readMap();
        map.put(key, value);
        saveMap(map);
    }

    public static String getRecord(String key)
    {
        Map<String, String> map = readMap();
        String value = null;
        // Returns null both for a missing key and for a file that could not be decoded.
        if (map.containsKey(key)) {
            value = map.get(key);
        }
        return value;
    }

    public static Map<String, String> getAllRecords(){
        return readMap();
    }

    /**
     * Rewrites the file only when the key exists; deleting an absent key leaves the file
     * untouched.
     */
    public static void deleteRecord(String key) {
        Map<String, String> map  = readMap();
        if(map.containsKey(key)){
            map.remove(key);
            saveMap(map);
        }
    }

    /**
     * 保存记录
     */
    public static void saveMap(Map<String, String> map) {
        // A null map is ignored rather than written, so the previous file content stays in place.
        if (map != null) {
            Logger2.debug("SdkInvoker", "存储记录:" + map);
            writeFile(serialize(map));
        }
    }

    /**
     * 读取Map信息
     */
    @SuppressWarnings("unchecked")
    private static Map<String, String> readMap() {
        Map<String, String> map;
        String stringInfo = readFile();
        // An empty or freshly created file yields an empty map.
        if("".equals(stringInfo)){
            map = new HashMap<String, String>();
        }else{
            // Any decode failure falls back to an empty map, so the next save replaces the
            // unreadable content.
            try {
                map = (Map<String, String>) deserialize(stringInfo);
            } catch (Exception e) {
                e.printStackTrace();
                map = new HashMap<String, String>();
            }
        }
        Logger2.debug("SdkInvoker", "读取记录:" + map);
        return map;
    }

    /**
     * 获取文件，不存在时创建
     */
    private static File getStorageFile() {
        File basePath = new File(baseDir);
        // 第一步是创建文件夹
        String pathStr = basePath.getPath() + "/" + dirName;
        // With baseDir empty, pathStr is "/notes" for the default dirName, and fileStr below
        // becomes "/notes/data.txt".
        File path = new File(pathStr);
        if (!path.exists()) {
            path.mkdirs();
        }

        // 第二部创建文件
        String fileStr = basePath.getPath() + "/" + dirName + "/" + fileName;
        Logger2.debug("SdkInvoker", "path:" + fileStr);

        File file = new File(fileStr);
        // A null return makes readFile and writeFile skip the file instead of failing.
        if (!file.exists()) {
            try {
                Logger2.debug("SdkInvoker", "开始创建文件");
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            Logger2.debug("SdkInvoker", "创建成功");
        }
        return file;
    }

    /**
     * 写文件
     */
    private static void writeFile(String input) {
        try {
            File file = getStorageFile();
            // FileOutputStream without append mode truncates, so each write replaces the whole
            // stored map; any I/O error surfaces as a RuntimeException.
            if (file != null) {
                // 打开文件夹中的文件
                FileOutputStream fos = new FileOutputStream(file);
                // The text is Base64 from serialize, so it holds only ASCII and getBytes writes
                // the same bytes that readFile later decodes as UTF-8.
                fos.write(input.getBytes());
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * 读取文件
     */
    private static String readFile() {
        String result = "";
        File file = getStorageFile();
        if (file == null) {
            return result;
        } else {
            try {
                InputStream fis = new FileInputStream(file);
                // 将文件读取到内存中(注意文件存储为utf-8)
                byte[] buffer = new byte[fis.available()];
                // Reads in one call with available() as the size, which for a local file is its
                // length; an empty file gives "" and so an empty map.
                fis.read(buffer);

                result = new String(buffer, "utf-8");

                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            Logger2.debug("SdkInvoker", "读取文件:" + result);
        }

        return result;
    }

    /**
     * 序列化
     */
    public static String serialize(Object object) {
        try {
            // 序列化
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024 * 64);
            // Object stream over GZIP over an in-memory buffer; closing objectOut finishes the
            // GZIP trailer before the bytes are taken.
            GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
            ObjectOutputStream objectOut = new ObjectOutputStream(gzipOut);
            objectOut.writeObject(object);
            objectOut.close();

            // Base64.DEFAULT inserts line breaks, which the matching decode in deserialize
            // accepts.
            return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 反序列化
     */
    public static Object deserialize(String string) {

        try {
            // 反序列化
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(
                    string.getBytes(), Base64.DEFAULT));
            // Reverses serialize step by step, and the caller must cast the result; any failure,
            // such as bad Base64 or a non-GZIP header, becomes a RuntimeException.
            GZIPInputStream gzipIn = new GZIPInputStream(bais);
            ObjectInputStream objectIn = new ObjectInputStream(gzipIn);
            Object object = objectIn.readObject();
            objectIn.close();

            return object;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
