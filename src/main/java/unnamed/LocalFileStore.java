/*
 * Persists a String-to-String map in one text file on external storage at folderName/fileName. The
 * map is Java-serialized, gzipped and Base64-encoded. Every putValue and getValue reloads the
 * whole file, and putValue rewrites it, so nothing is cached in memory. The path is rebuilt from
 * the static fields on each access, so configure must run before the first use if a different
 * location is wanted.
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
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;


public class LocalFileStore {
	public static String folderName = "notes";
	public static String fileName = "data.txt";
	public static void configure(String folderName,String fileName)
	{
		LocalFileStore.folderName=folderName;
		LocalFileStore.fileName=fileName;
	}
	/**
	 * Read-modify-write of the whole map: putting "a"->"1" into a stored {b=2} writes back {a=1,
	 * b=2}.
	 */
	public static void putValue(String key, String value)
	{
		Map<String, String> map = loadMap();
		map.put(key, value);
		saveMap(map);		
	}
	/**
	 * Returns null both for an absent key and for a key stored with a null value.
	 */
	public static String getValue(String key)
	{
		String value=null;
		Map<String, String> map = loadMap();
		if(map.containsKey(key))
		{
			value=map.get(key);
		}
		return value;
	}


	private static void saveMap(Map<String, String> map) {
		if (map == null) {
			return;
		}
		String mapSerializedText = serialize(map);
		writeFile(mapSerializedText);
	}

	/**
	 * An empty or unavailable file yields an empty map. Content that fails to decode also yields
	 * an empty map, so the next putValue overwrites it.
	 */
	private static Map<String, String> loadMap() {
		String mapSerializedText = readFile();
		Map<String, String> map = null;
		if ("".equals(mapSerializedText)) {
			map = new HashMap<String, String>();
		} else {
			try {
				map = deserializeMap(mapSerializedText);
			} catch (Exception e) {
				e.printStackTrace();
				map = new HashMap<String, String>();
			}
		}
		return map;
	}
	/**
	 * Creates the folder and an empty file on demand. Returns null only when the file cannot be
	 * created; readFile then returns "" and writeFile writes nothing.
	 */
	private static File getDataFile() {
		File file = null;
		File folder = Environment.getExternalStorageDirectory();

		String path2 = folder.getPath() + "/" + folderName;
		File dire = new File(path2);
		if (!dire.exists()) {
			dire.mkdirs();
		}
		String path = folder.getPath() + "/" + folderName + "/" + fileName;
		file = new File(path);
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
	private static void writeFile(String data) {
		try {
			File file = getDataFile();
			if (file != null) {
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				// The Base64 text is ASCII, so the default-charset bytes match the UTF-8 decode in
				// readFile.
				fileOutputStream.write(data.getBytes());
				fileOutputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readFile() {
		File file = getDataFile();
		String res = "";
		if (file == null) {
			return res;
		}
		try {
			InputStream fin = new FileInputStream(file);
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
	 * Object goes through ObjectOutputStream, then GZIP, then into bytes and Base64 text. Closing
	 * the object stream first finishes the gzip data before the bytes are taken. Any failure is
	 * rethrown as a RuntimeException.
	 */
	public static String serialize(Object object) {  
        try {  
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(64 * 1024);  
            GZIPOutputStream zipStream = new GZIPOutputStream(byteStream);  
            ObjectOutputStream objectOutput = new ObjectOutputStream(zipStream);  
            objectOutput.writeObject(object);  
            objectOutput.close();  
            byte[] bytes = byteStream.toByteArray();  
            return new String(Base64.encode(bytes, Base64.DEFAULT), "UTF-8");  
        } catch (Exception e) {  
            throw new RuntimeException(e);  
        }  
    }
	private static Map<String, String> deserializeMap(String serializedText) {
		try {
			// Reverses serialize: Base64-decode, gunzip, then read one object.
			byte[] bytes = Base64.decode(serializedText.getBytes(),Base64.DEFAULT);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			GZIPInputStream zipStream = new GZIPInputStream(byteStream);
			// resolveClass admits only HashMap and String. A stream naming any other class fails
			// with InvalidClassException, which reaches loadMap as a RuntimeException and becomes
			// an empty map.
			ObjectInputStream objectInput = new ObjectInputStream(zipStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!HashMap.class.getName().equals(name)
							&& !String.class.getName().equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in map data");
					}
					return super.resolveClass(desc);
				}
			};
			Object object = objectInput.readObject();
			objectInput.close();
			return (Map<String, String>) object;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * Same decoding as deserializeMap but with no class filter, returning whatever object the
	 * stream holds. Failures surface as RuntimeException.
	 */
	public static Object deserialize(String serializedText) {
		try {
			byte[] bytes = Base64.decode(serializedText.getBytes(),Base64.DEFAULT);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			GZIPInputStream zipStream = new GZIPInputStream(byteStream);
			ObjectInputStream objectInput = new ObjectInputStream(zipStream);
			Object object = objectInput.readObject();
			objectInput.close();
			return object;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
