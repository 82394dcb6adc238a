/*
 * Collects helpers: launching a URL through the Windows shell, gunzipping bytes into a temporary
 * file, making dash-free random UUIDs, and turning JSON text into Variant trees. parseJson hands
 * the Gson tree to convertObject or convertArray. Those two recurse through each other and end in
 * convertPrimitive, so objects become ObjectHashMap values keyed by string Variants, arrays become
 * ObjectList values, and JSON null becomes an empty Variant. loadJsonFile reads a file through
 * FileStore and feeds it to parseJson.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class JsonConverter2 {
	/**
	 * Starts the command and returns true only if the process is still running right after start.
	 * exitValue throws IllegalThreadStateException for a live process, while an already finished
	 * process or a failed start gives false.
	 */
	private static boolean execute(String name, String format, String param) {
		String[] arr = buildCommand(name, format, param);

		try {
			Process proceess = Runtime.getRuntime().exec(arr);
			if (proceess == null) {
				return false;
			}

			try {
				proceess.exitValue();
				return false;
			} catch (IllegalThreadStateException e) {
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace(System.err);
			return false;
		}
	}

	/**
	 * Splits format on spaces and runs each piece through String.format with param, so each piece
	 * becomes one argument. For openUrl this gives rundll32, url.dll,FileProtocolHandler and the
	 * URL itself, which stays a single argument even if it contains spaces.
	 */
	private static String[] buildCommand(String name, String format, String param) {
		List<String> list = new ArrayList<>();
		list.add(name);
		if (format != null) {
			String[] parts;
			int j = (parts = format.split(" ")).length;
			for (int i = 0; i < j; ++i) {
				String s = parts[i];
				list.add(String.format(s, param).trim());
			}
		}

		String[] args = new String[list.size()];
		args = (String[]) list.toArray(args);
		return args;
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").toLowerCase().contains("win");
	}

	public static boolean openUrl(String url) {
		if (!isWindows()) {
			return false;
		} else {
			String name = "rundll32";
			String format = "url.dll,FileProtocolHandler %s";
			String param = url;
			return execute(name, format, param);
		}
	}

	/**
	 * Deletes whatever is at the fixed path, writes the decompressed bytes there and returns that
	 * path. Any failure returns null.
	 */
	public static String saveGzipTemp(byte[] data, String name) {
		String path = null;
		try {
			path = "temporary.gzip";
			FileStore.deleteFile(path);
			FileStore.writeFile(path, gunzip(data));
		} catch (Exception e) {
			e.printStackTrace(System.out);
			path = null;
		}
		return path;
	}

	/**
	 * Returns null for null or empty input. A decompression error is printed, and the bytes
	 * decoded before it are returned.
	 */
	public static byte[] gunzip(byte[] a) {
		if (a != null && a.length != 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayInputStream byteslArrayInputStream = new ByteArrayInputStream(a);
			try {
				GZIPInputStream dataInputStream = new GZIPInputStream(byteslArrayInputStream);
				byte[] bytex = new byte[256];
				int c = 0;

				for (c = 0; (c = dataInputStream.read(bytex)) >= 0; out.write(bytex, 0, c)) {
					;
				}
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
			}
			return out.toByteArray();

		} else {
			return null;
		}
	}

	public static String generateUuid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static Variant parseJson(String json) {
		Variant root = null;

		try {
			// A top-level primitive fails getAsJsonObject and ends up as an empty Variant.
			JsonElement element = (new Gson()).fromJson(json, JsonElement.class);

			// Gson returns null for empty text, so empty input gives null rather than an empty
			// Variant.
			if (element == null) {
				return null;
			}

			if (element.isJsonArray()) {
				root = convertArray(element.getAsJsonArray());
			} else {
				JsonObject object = element.getAsJsonObject();
				root = convertObject(object);
			}

			return root;
		} catch (Exception e) {
			e.printStackTrace(System.out);
			return new Variant();
		}
	}

	private static Variant convertObject(JsonObject jsonObject) {
		JsonElement element = null;
		Variant node = null;
		Iterator i = jsonObject.entrySet().iterator();
		ObjectHashMap objectMap = new ObjectHashMap();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			Variant key = new Variant((String) entry.getKey());
			element = (JsonElement) entry.getValue();

			if (element.isJsonObject()) {
				objectMap.put(key, convertObject(element.getAsJsonObject()));
			}

			if (element.isJsonArray()) {
				objectMap.put(key, convertArray(element.getAsJsonArray()));
			}

			if (element.isJsonNull()) {
				objectMap.put(key, new Variant());
			}

			if (element.isJsonPrimitive()) {
				objectMap.put(key, convertPrimitive(element.getAsJsonPrimitive()));
			}
		}

		node = new Variant(objectMap);
		return node;
	}

	private static Variant convertArray(JsonArray jsonArray) {
		JsonElement element = null;
		Variant node = null;
		ObjectList objectList = new ObjectList();
		int i = 0;

		for (int size = jsonArray.size(); i < size; ++i) {
			element = jsonArray.get(i);
			if (element.isJsonObject()) {
				objectList.add(convertObject(element.getAsJsonObject()));
			}

			if (element.isJsonArray()) {
				objectList.add(convertArray(element.getAsJsonArray()));
			}

			if (element.isJsonNull()) {
				objectList.add(new Variant());
			}

			if (element.isJsonPrimitive()) {
				objectList.add(convertPrimitive(element.getAsJsonPrimitive()));
			}
		}

		node = new Variant(objectList);
		return node;
	}

	private static Variant convertPrimitive(JsonPrimitive primitiveJ) {
		Variant value = null;

		if (primitiveJ.isBoolean()) {
			value = new Variant(primitiveJ.getAsBoolean());
		} else if (primitiveJ.isNumber()) {
			// Whole numbers strictly inside the int range become int, so 7.0 gives 7. Fractions
			// become float, so 2.5 gives 2.5f. Whole numbers at or beyond the int limits, such as
			// 3e9 or 2147483647 itself, stay double.
			double dbl = primitiveJ.getAsDouble();
			if (Math.floor(dbl) != dbl) {
				value = new Variant((float) dbl);
			} else if (dbl < 2.147483647E9D && dbl > -2.147483648E9D) {
				value = new Variant((int) dbl);
			} else {
				value = new Variant(dbl);
			}
		} else if (primitiveJ.isString()) {
			value = new Variant(primitiveJ.getAsString());
		} else {
			value = new Variant();
		}
		return value;
	}

	public static Variant loadJsonFile(String filePath) {
		InputStream stream = null;
		try {
			stream = FileStore.openStream(filePath);
			// Reads as many bytes as available() reports, in a single read. Any failure, including
			// a missing file, returns null.
			byte[] bytes = new byte[stream.available()];
			stream.read(bytes);
			Variant value = parseJson(new String(bytes, "UTF-8"));
			return value;
		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
			
			}			
		}

		return null;
	}
}
