/*
 * Resolves named resource files by checking, in order, a patch folder, downloaded versioned copies
 * under an external base directory, the APK assets and the contents of two pack archives. All
 * state is static and shared. initialize must run first: it sets the asset manager and base
 * directory and then loads the version index, the packs and the asset name remap, in that order.
 * The version index maps file names to version numbers. A file whose version exceeds the bundled
 * base version is read from the downloaded tree rather than from assets.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class FileStore
{
  /**
   * Maps a requested file name to the asset name that holds it. It is null when the remap asset
   * could not be read.
   */
  public static ObjectHashMap remap;

  /**
   * When true, files under patch/ in the base directory take precedence over every other source.
   */
  private static boolean patchEnabled;

  /**
   * Scratch space for decompressed pack entries, shared by all calls.
   */
  private static byte[] buffer = new byte[2 * 1024 * 1024];

  protected static Context appContext;
  protected static AssetManager assets;
  private static PackFile resourcePack;
  private static PackFile updatePack;
  private static String baseDir;
  private static String rgbaDir = "rgba/";

  /**
   * File name to Integer version, filled from version.json by loadVersion.
   */
  private static ObjectHashMap versionIndex = new ObjectHashMap();
  /**
   * Version of the bundled assets. Files whose index version is at most this value are served from
   * assets.
   */
  private static int baseVersion = 1000;
  /**
   * Names missing from the index count as version 1000.
   */
  private static int getFileVersion(String fileName) {
    Integer v = (Integer) versionIndex.get(fileName);
    return v == null ? 1000 : v.intValue();
  }
  public static void loadPacks() {
    try {
      String packFileName = "resource.out";
      InputStream inputStream;
      Integer v = (Integer) versionIndex.get(packFileName);
      // The pack is taken from out/<version>/ in the base directory only when version.json lists
      // it above the bundled version. Otherwise the asset copy is used.
      if (v != null && v.intValue() > baseVersion) {
        inputStream = openFile("out/" + v + "/" + packFileName);
      } else {
        inputStream = assets.open(packFileName);
      }
      resourcePack = new PackFile(new DataInputStream(new BufferedInputStream(inputStream)));
      inputStream.close();
    }
    catch (Exception e) {
      resourcePack = null;
    }
    try {
      String packFileName = "update.out";
      InputStream inputStream;
      Integer v = (Integer) versionIndex.get(packFileName);
      if (v != null && v.intValue() > baseVersion) {
        inputStream = openFile("out/" + v + "/" + packFileName);
      } else {
        inputStream = assets.open(packFileName);
      }
      updatePack = new PackFile(new DataInputStream(new BufferedInputStream(inputStream)));
      inputStream.close();
    }
    catch (Exception e) {
      updatePack = null;
    }
  }
  public static void setRgbaDir(String dir) {
    rgbaDir = dir + "/";
  }
  public static Context getContext() {
    return appContext;
  }

  public static String getBaseDir() {
    return baseDir;
  }
  /**
   * Reads version.json from the base directory and returns the app version found under its version
   * key, or null. Every other key must be an integer whose array lists file names, so
   * {"1005":["a.csv"]} maps a.csv to 1005.
   */
  public static String loadVersion() {
    String appVersion = null;
    try {
      InputStream inputStream = openFile("version.json");
      Gson gson = new Gson();
      Reader reader = new InputStreamReader(inputStream, "UTF-8");
      Iterator<Map.Entry<String, JsonElement>> iterator = ((JsonObject) gson.fromJson(reader, JsonObject.class)).entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, JsonElement> entry = iterator.next();
        JsonArray jsonArray = (JsonArray) entry.getValue();
        String key = entry.getKey();
        if (key.equals("version")) {
          appVersion = jsonArray.get(0).getAsString();
        } else {
          Integer version = new Integer(key);
          for (int i = 0; i < jsonArray.size(); i++) {
            versionIndex.put(jsonArray.get(i).getAsString(), version);
          }
        }
      }
    } catch (Exception ex) {
      // One bad entry clears the whole index, so no file is treated as updated.
      versionIndex.clear();
    }
    try {
      InputStream inputStream = FileStore.assets.open("version");
      byte[] bytes = new byte[inputStream.available()];
      inputStream.read(bytes);
      inputStream.close();
      // The asset named version holds the bundled version as text. If it cannot be read, the
      // previous value (initially 1000) stays.
      baseVersion = Integer.parseInt(new String(bytes).trim());
    } catch (Exception e) {
    }
    return appVersion;
  }
  public static void initialize(Context context)
  {
    assets = context.getAssets();
    appContext = context;

    String appName = context.getString(context.getResources().getIdentifier("app_name_en", "string", context.getPackageName()));
    int sdkVersion = context.getApplicationInfo().targetSdkVersion;
    // Apps targeting below API 23 use a folder named after the app on shared external storage.
    // Others use the app-specific external files directory.
    if (sdkVersion < 23) {
      baseDir = Environment.getExternalStorageDirectory() + "/" + appName + "/";
    } else {
      baseDir = context.getExternalFilesDir(appName).getAbsolutePath() + "/";
    }
    new File(baseDir).mkdirs();
    new File(baseDir + "patch").mkdirs();
    // Version data must load before the packs, because loadPacks picks each pack's source from
    // versionIndex and baseVersion.
    loadVersion();
    loadPacks();
    loadRemap();
  }

  private static void deleteRecursive(File file)
  {
    // Children are removed first because File.delete does not remove a directory that still has
    // contents.
    if (file.isDirectory()) {
      File[] children = file.listFiles();
      for (int i = 0; i < children.length; i++) {
        deleteRecursive(children[i]);
      }
    }
    file.delete();
  }

  public static void ensureDir(String path)
  {
    File file = new File(baseDir + path);
    if (!file.isDirectory()) {
      // A plain file sitting where the directory should be is removed before the directories are
      // created.
      deleteRecursive(file);
      file.mkdirs();
    }
  }
  public static synchronized void writeFile(String path, byte[] data)
  {
    try {
      // For comm/1005/a.csv the directory baseDir + comm/1005 is created first.
      int idx = path.lastIndexOf("/");
      if(idx >= 0){
        File dir = new File(baseDir + path.substring(0, idx));
        if(!dir.exists()){
          dir.mkdirs();
        }
      }
      OutputStream out = new FileOutputStream(baseDir + path);
      out.write(data);
      out.close();
    } catch (Exception ex) {
      // Write errors are printed and not rethrown, so callers get no sign of failure.
      ex.printStackTrace(System.out);
    }
  }
  public static void setPatchEnabled(boolean enabled)
  {
    patchEnabled = enabled;
  }
  /**
   * Uses the same order of sources as openStream. With flag true, presence in a pack is enough.
   * With flag false, the downloaded copy at resolvePath must also exist on disk.
   */
  public static boolean exists2(String name, boolean flag) {
    if (patchEnabled && fileExists("patch/" + name))
      return true;
    if (getFileVersion(name) <= baseVersion) {
      try {
        assets.open(remapName(name)).close();
        return true;
      } catch (Exception e) {
      }
    }
    if ((!existsInPack(name)) || ((!flag) && (!fileExists(resolvePath(name)))))
      return false;
    return true;
  } 
  public static InputStream openFile(String name)
  {
    try
    {
      return new FileInputStream(baseDir + name);
    }
    catch (Exception e)
    {
    }
    // Returns null when the file cannot be opened, which callers use as a cheap existence test.
    return null;
  }

  public static boolean fileExists(String path) {
    return new File(baseDir + path).exists();
  }

  public static long getFreeSpace() {
    // Measures free space on the external storage root, not necessarily the volume that holds
    // baseDir.
    StatFs sdcard = new StatFs(Environment.getExternalStorageDirectory().getPath());
    return sdcard.getFreeBytes();
  }
  public static void deleteFile(String fileName)
  {
    new File(baseDir + fileName).delete();
  }

  public static void loadRemap()
  {
    try {
      // The remap asset holds an int count followed by that many pairs of UTF strings, each a
      // requested name and its asset name.
      DataInputStream di = new DataInputStream(assets.open("remap"));

      remap = new ObjectHashMap(10240);
      int i = di.readInt();
      for (int j = 0; j < i; ++j) {
        remap.put(di.readUTF(), di.readUTF());
      }
      di.close();
    } catch (Exception e) {
      remap = null;
    }
  }

  private static String remapName(String name)
  {
    String str = null;
    if (remap != null) {
      str = (String)remap.get(name);
    }
    // Names without a mapping, or any name when remap is null, are used unchanged.
    return (str != null) ? str : name;
  }

  private static boolean existsInPack(String name) {
    return (((resourcePack != null) && (resourcePack.findIndex(name) >= 0)) || ((updatePack != null) && (updatePack.findIndex(name) >= 0)));
  }

  private static boolean isCompressed(String name) {
    return (name.endsWith(".csv")) || (name.endsWith("")) || (name.endsWith("")) || (name.endsWith("")) || (name.endsWith(""));
  }

  // Reads the stream into the shared buffer, as far as the buffer holds.
  private static InputStream readIntoBuffer(InputStream in) throws IOException {
    int len = 0;
    while (true) {
      int i = in.read(buffer, len, buffer.length - len);
      if (i <= 0)
        break;
      len += i;
    }

    // The stream wraps the shared buffer without copying, so it must be fully read before the next
    // decompression overwrites it.
    return new ByteArrayInputStream(buffer, 0, len);
  }

  private static InputStream openFromPack(String name)
  {
    InputStream in = null;
    // The update pack is checked first, so its entries override same-named entries in the resource
    // pack.
    if (updatePack != null) {
      in = updatePack.openEntry(name);
    }
    if (in == null) {
      if (resourcePack != null) {
        in = resourcePack.openEntry(name);
      }
    }

    try
    {
      if (in != null)
        if (isCompressed(name))
          in = readIntoBuffer(new GZIPInputStream(in));
    }
    catch (Exception e) {
      in = null;
    }
    return in;
  }

  static String resolvePath(String name) {
    String path;
    if (name.endsWith(".out")) {
      path = "out/";
    }
    else
    {
      if (name.endsWith("")) {
        path = rgbaDir;
      }
      else
      {
        path = "comm/";
      }
    }
    // Unlisted names use version 1000, so resource.out listed at 1005 resolves to
    // out/1005/resource.out.
    Integer integer = (Integer)versionIndex.get(name);
    return path + (integer == null ? Integer.valueOf(1000) : integer) + "/" + name;
  }

  public static InputStream openStream(String name)
  {
    if (patchEnabled) {
      String path = "patch/" + name;
      if (fileExists(path))
        return openFile(path);
    }

    // A name held in a pack is first looked for as a downloaded file at its versioned path.
    if (existsInPack(name))
    {
      InputStream stream = openFile(resolvePath(name));
      if (stream != null)
        return stream;
    }
    try
    {
      // Assets are used only when the file is not newer than the bundle. A missing asset falls
      // through to the packs.
      if (getFileVersion(name) <= baseVersion) {
        return assets.open(remapName(name));
      }
    }
    catch (Exception e)
    {
    }
    // This is the last source tried, and it returns null when neither pack has the name.
    return openFromPack(name);
  }

  /**
   * A pack stream starts with an entry count N, then 3N ints for the index, then the concatenated
   * entry bytes that offsets point into.
   */
  static class PackFile
  {
    private byte[] data;
    // Sorted triples of (name hash, offset, length).
    private int[] index;

    public PackFile(DataInputStream stream)
      throws IOException
    {
      this.index = new int[stream.readInt() * 3];
      for (int i = 0; i < this.index.length; ++i) {
        this.index[i] = stream.readInt();
      }
      this.data = new byte[stream.available()];
      stream.readFully(this.data);
    }

    public int findIndex(String name)
    {
      int key = name.hashCode();
      int low = 0;
      int high = this.index.length / 3 - 1;
      int[] index = this.index;
      while (high >= low)
      {
        // Halving the difference keeps the midpoint from overflowing int when low and high are
        // large.
        int mid = low + ((high - low) >> 1);
        int t = index[(mid * 3)];
        if (key == t) {
          // Returns the position of the offset field. A match in entry 2 returns 7, with the
          // offset at index[7] and the length at index[8].
          return mid * 3 + 1;
        } if (key > t)
          low = mid + 1;
        else
          high = mid - 1;
      }
      return -1;
    }

    public InputStream openEntry(String name) {
      int idx = findIndex(name);
      if (idx >= 0) {
        return new ByteArrayInputStream(this.data, this.index[idx], this.index[(idx + 1)]);
      }

      return null;
    }
  }
}
