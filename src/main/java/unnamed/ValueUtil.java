package unnamed;

import android.opengl.GLES20;
import android.util.Base64;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Static helpers of the engine and its scripts: buffers, numbers, names, the seeded random
 * generator, text encodings and screen projection. Some callers knew this class as GlUtil.
 *
 * mix: the compiled scripts are passed through mix before they are read. Its algorithm is not in
 * the project, so mix hands the bytes on unchanged.
 */
public final class ValueUtil {
    /**
     * The unseeded generator starts from the start time cut to an int, so runs differ until
     * setSeed.
     */
    private static final long START = System.currentTimeMillis();
    private static int seed = (int) START;
    private static final HashMap<Integer, Integer> savedSeeds = new HashMap<Integer, Integer>();
    /**
     * These are shared scratch objects, overwritten by every project and unproject call. Results
     * are returned as new Vector3s so that they are not aliased.
     */
    private static final Matrix4 proj = new Matrix4();
    private static final Matrix4 model = new Matrix4();
    private static final Matrix4 combined = new Matrix4();
    private static final Vector4 point = new Vector4();
    /**
     * One shared slot: createBuffer reads the generated id back right after genBuffers.
     */
    private static final int[] ids = new int[1];

    /** Leaves data as it is (see the class comment). */
    public static void mix(byte[] data, byte[] key) {
    }

    // --- buffers ---------------------------------------------------------

    /** A direct buffer in native byte order. */
    public static ByteBuffer allocateBuffer(int size) {
        ByteBuffer bb = ByteBuffer.allocateDirect(size);
        // The default ByteBuffer order is big-endian. GL reads the bytes as the device lays them
        // out, so native order is needed.
        bb.order(ByteOrder.nativeOrder());
        return bb;
    }

    /** Uploads the buffer as static data to a new GL buffer and returns its id. */
    public static int createBuffer(GLStateCache gl, int target, ByteBuffer buffer) {
        gl.genBuffers(1, ids, 0);
        gl.bindBuffer(target, ids[0]);
        // The size in bytes is the buffer's limit, so the limit must end at the data.
        gl.bufferData(target, buffer.limit(), buffer, GLES20.GL_STATIC_DRAW);
        return ids[0];
    }

    // --- numbers and names -----------------------------------------------

    /** Milliseconds since the engine started. */
    public static int getTime() {
        // This wraps to negative after 2^31 ms, about 24.8 days of running.
        return (int) (System.currentTimeMillis() - START);
    }

    /** Characters in the decimal form of n. */
    public static int numberLength(int n) {
        // A minus sign counts: -12 gives 3.
        return String.valueOf(n).length();
    }

    /** [0] = count, then the characters of n from index 1. */
    public static char[] toChars(int n) {
        // For example, 305 gives {3, '3', '0', '5'}, and -7 gives {2, '-', '7'} (the sign is
        // counted).
        String s = String.valueOf(n);
        char[] cs = new char[s.length() + 1];
        cs[0] = (char) s.length();
        s.getChars(0, s.length(), cs, 1);
        return cs;
    }

    /** [0] = count, [1] left free for a sign, then the digits of |n| from index 2. */
    public static char[] toDigits(int n) {
        // Widened to long first, so Integer.MIN_VALUE gives "2147483648". Index 1 stays '\0'; -42
        // gives {2, '\0', '4', '2'}.
        String s = String.valueOf(Math.abs((long) n));
        char[] cs = new char[s.length() + 2];
        cs[0] = (char) s.length();
        s.getChars(0, s.length(), cs, 2);
        return cs;
    }

    /** The number with the given count of decimals, e.g. (2.5, 0) gives "3". */
    public static String format(Variant v, int digits) {
        // A float or double is rounded from its exact binary value, so 2.675 to 2 decimals gives
        // "2.67". A negative digit count rounds to tens and more: (25, -1) gives "30".
        return new BigDecimal(new NumericValue(v).value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /** A number written as text, e.g. "12" or "1.5". */
    public static Variant parse(String text) {
        // Throws NumberFormatException for non-number text. "1e3" and "NaN" are accepted.
        double d = Double.parseDouble(text.trim());
        // Whole values within int range become int Variants: "1e3" gives 1000. Integer.MIN_VALUE,
        // 3000000000 and "1.5" become float Variants.
        if (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) {
            return new Variant((int) d);
        }
        return new Variant((float) d);
    }

    /** Resource file name of an id: four digits and the extension, e.g. (12, ".we") gives "0012.we". */
    public static String formatName(int id, String ext) {
        String s = String.valueOf(id);
        // Ids with four or more digits are used as they are: 12345 gives "12345.we".
        while (s.length() < 4) {
            s = "0" + s;
        }
        return s + ext;
    }

    /** An outline resource: its full file is fetched in the background. */
    public static void markOutline(String path) {
        // A null tag means nothing is queued for MusicPlayer.
        requestLoad(path, null);
    }

    /**
     * Fetches the full file of an outline resource from the ResourceURL setting into storage. A
     * music file (tag = its kind) is then queued for MusicPlayer.
     */
    public static void requestLoad(final String path, final String tag) {
        final String target = FileStore.resolvePath(path);
        // Without a ResourceURL nothing is fetched. A file already in storage is never fetched
        // again.
        if (GameSettings.resourceUrl == null || FileStore.fileExists(target)) {
            return;
        }
        // The resolved path is appended to the URL directly; no separator is added.
        TaskRunner.submit(new HttpDownloader(GameSettings.resourceUrl + target, new ByteSink() {
            public void write(byte[] bytes) {
                // Stored before queueing, so the music is queued only once its file is in storage.
                FileStore.writeFile(target, bytes);
                if (tag != null) {
                    MusicPlayer.queueLoad(path, tag);
                }
            }

            // Progress and flush are ignored; only the complete bytes given to write are stored.
            public void writeRange(int downloaded, int size) {
            }

            public void flush() {
            }
        }));
    }

    // --- seeded random ---------------------------------------------------

    private static int next() {
        // An LCG step. Int overflow wraps modulo 2^32 as the step needs.
        seed = seed * 1103515245 + 12345;
        // Drops the lowest bit, so results are 0..2^31-1 and never negative.
        return seed >>> 1;
    }

    public static void setSeed(int s) {
        // The same seed always gives the same sequence.
        seed = s;
    }

    /** Seeds, then draws count numbers. */
    public static void setSeedPair(int s, int count) {
        // Leaves the generator where count draws from s would leave it. A count of 0 or less only
        // seeds.
        seed = s;
        for (int i = 0; i < count; i++) {
            next();
        }
    }

    public static int nextSeed() {
        // Returns the state without drawing.
        return seed;
    }

    /** Keeps the current seed in a slot. */
    public static void skip(int slot) {
        // A slot that is used again is overwritten.
        savedSeeds.put(slot, seed);
    }

    /** Goes back to the seed kept in a slot. */
    public static void reseed(int slot) {
        Integer s = savedSeeds.get(slot);
        // An unknown slot leaves the seed as it is.
        if (s != null) {
            seed = s;
        }
    }

    /** 0 <= value < 1. */
    public static float randomValue() {
        return next() / 2147483648f;
    }

    /** 0 <= value < n; 0 when n < 1. */
    public static int randomRange(int n) {
        return n < 1 ? 0 : next() % n;
    }

    /** low <= value <= high. */
    public static int seedRange(int low, int high) {
        // For (3, 5), a value 0..2 is drawn, giving 3..5. If high < low, low is returned and the
        // seed does not advance.
        return low + randomRange(high - low + 1);
    }

    public static int random() {
        return next();
    }

    // --- lists -----------------------------------------------------------

    public static void copyInto(IntList from, ObjectList to) {
        for (int i = 0; i < from.getSize(); i++) {
            // Appends without clearing to.
            to.add(new Variant(from.get(i)));
        }
    }

    /** Fills out with the elements of a that b also holds. */
    public static ObjectList mergeArrays(ObjectList a, ObjectList b, ObjectList out) {
        // Cleared first, so passing a or b as out empties that input before it is read.
        out.clear();
        for (int i = 0; i < a.size(); i++) {
            // Kept in a's order; duplicates in a are each kept.
            if (b.indexOf(a.get(i)) >= 0) {
                // Elements are copied, so out does not share a's Variants. Every element of a must
                // be a Variant.
                out.add(new Variant((Variant) a.get(i)));
            }
        }
        return out;
    }

    // --- text encodings --------------------------------------------------

    /** Base64; urlSafe uses '-' and '_'. */
    public static String encode(byte[] data, boolean urlSafe) {
        // NO_WRAP leaves out line breaks. URL_SAFE still pads with '='.
        return Base64.encodeToString(data, Base64.NO_WRAP | (urlSafe ? Base64.URL_SAFE : 0));
    }

    public static byte[] decode(String text) {
        // Throws IllegalArgumentException on text that is not Base64.
        return Base64.decode(text, Base64.DEFAULT);
    }

    /** Symmetric: each byte is XORed with the key, repeated. */
    public static byte[] crypt(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // An empty key gives an unchanged copy. Key {1, 2} XORs data[0]^1, data[1]^2,
            // data[2]^1. XORing twice with the same key restores the data.
            out[i] = key.length == 0 ? data[i] : (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static String encodeKey(byte[] data) {
        return encode(data, false);
    }

    public static String decodeKey(byte[] data) {
        // data is Base64 text as bytes. It is decoded, then read as UTF-8.
        return utf8(decode(utf8(data)));
    }

    public static String encodeWith(byte[] data, String key) {
        // XOR with the key's UTF-8 bytes, then Base64. decodeWith reverses both steps.
        return encode(crypt(data, bytes(key)), false);
    }

    public static String decodeWith(byte[] data, String key) {
        return utf8(crypt(decode(utf8(data)), bytes(key)));
    }

    /** URL-encodes the text as UTF-8. */
    public static String transform(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** MD5 of the UTF-8 text, as lower-case hex. */
    public static String normalize(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes(text));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with & 15 handles negative bytes after the shift. forDigit gives
                // lower-case, so the result is 32 characters.
                sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // Empty when MD5 is unavailable.
            return "";
        }
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            // Falls back to the platform's default charset.
            return s.getBytes();
        }
    }

    private static String utf8(byte[] b) {
        try {
            return new String(b, "UTF-8");
        } catch (Exception e) {
            return new String(b);
        }
    }

    // --- screen projection with the draw camera ---------------------------

    private static int[] setupMatrices() {
        // The viewport array is {x, y, width, height}. The width and height size the camera's
        // projection.
        int[] vp = Viewport.getViewport();
        RenderContext.getDrawCamera().computeMatrices(proj, model, vp[2], vp[3]);
        proj.multiplyInto(model, combined);
        return vp;
    }

    /** Screen position (top-left origin) and depth 0..1 of a world point. */
    public static Vector3 project(float x, float y, float z) {
        int[] vp = setupMatrices();
        // Divides by w, giving -1..1 on each axis inside the view.
        combined.transformVector4(point.set(x, y, z, 1)).homogenize();
        // GL's y points up, so y is flipped for a top-left origin. Depth goes from -1..1 to 0..1.
        // For a 1280x720 viewport at 0,0, the centre (0,0) gives (640, 360).
        return new Vector3(vp[0] + (point.x + 1) / 2 * vp[2], vp[3] - (vp[1] + (point.y + 1) / 2 * vp[3]), (point.z + 1) / 2);
    }

    public static Vector3 project(float x, float y) {
        // Projects the point at z = 0.
        return project(x, y, 0);
    }

    /** The world point at a screen position (top-left origin) and depth 0..1. */
    public static Vector3 unproject(float sx, float sy, float depth) {
        int[] vp = setupMatrices();
        // Inverted in place. setupMatrices rebuilds combined on every call, so the inverse does
        // not carry over into project.
        combined.invert();
        // The inverse of project's mapping: (640, 360) in 1280x720 gives (0, 0); depth 0 gives -1.
        point.set(2 * (sx - vp[0]) / vp[2] - 1, 2 * (vp[3] - sy - vp[1]) / vp[3] - 1, 2 * depth - 1, 1);
        combined.transformVector4(point).homogenize();
        return new Vector3(point.x, point.y, point.z);
    }

    public static Vector3 unproject(float sx, float sy) {
        return unproject(sx, sy, 0);
    }

    /**
     * Turns the model-view matrix to face the screen, keeping its scale and position: horizontal
     * drops the turn about the vertical axis, vertical the tilt of that axis.
     */
    public static void applyBillboard(Camera camera, Matrix4 m, boolean horizontal, boolean vertical) {
        // The scale is read before the entries that hold it are overwritten. Translation entries
        // are left alone.
        Vector3 s = m.getScaleInto(new Vector3());
        if (horizontal) {
            m.m00 = s.x; m.m10 = 0; m.m20 = 0;
            m.m02 = 0; m.m12 = 0; m.m22 = s.z;
        }
        if (vertical) {
            m.m01 = 0; m.m11 = s.y; m.m21 = 0;
        }
    }
}
