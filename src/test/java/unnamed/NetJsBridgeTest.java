/*
 * Calls JsBridge.onEvent directly, using built-in names built from hash codes, and checks each
 * answer as a Variant. setUp starts the peers and task workers, points FileStore at the
 * Robolectric application and clears the static session handler, so every test starts from the
 * same state. The tests cover delegation to an installed ScriptBridge2, device answers and CSV
 * tables from the patch folder. They also cover an encrypted JSON connection, a WebSocket link
 * listener, an in-memory gzip download with an MD5 check, a seeded random generator, banned words,
 * and text and version-list helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NetPeers;
import standin.StandInServer;

/**
 * The script extension's built-ins (JsBridge.onEvent). The script names are known only by their
 * hash codes; a call passes any name with the case's hash code.
 */
@RunWith(RobolectricTestRunner.class)
public class NetJsBridgeTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own bridge.
     */
    private final JsBridge bridge = new JsBridge();

    /** A 7-character name whose String.hashCode() is the given value. */
    static String named(int hash) {
        // Writes the unsigned hash in base 31 as seven digits, one per char. String.hashCode is
        // that same base-31 sum taken mod 2^32, and 31^7 exceeds 2^32, so every int fits. Example:
        // 62 gives five zero chars, then 2 and 0, and 2*31 + 0 = 62.
        long h = Integer.toUnsignedLong(hash);
        char[] c = new char[7];
        for (int i = 6; i >= 0; i--) {
            c[i] = (char) (h % 31);
            h /= 31;
        }
        return new String(c);
    }

    private Variant call(int hash, Object... args) {
        Variant[] params = new Variant[args.length];
        for (int i = 0; i < args.length; i++) {
            // Variants pass through, and Integer, Boolean and String are wrapped; any other type
            // fails the String cast.
            params[i] = args[i] instanceof Variant ? (Variant) args[i]
                    : args[i] instanceof Integer ? new Variant((Integer) args[i])
                    : args[i] instanceof Boolean ? new Variant((Boolean) args[i])
                    : new Variant((String) args[i]);
        }
        Variant result = new Variant();
        // onEvent must report the name as handled, and it writes its answer into result.
        assertTrue(bridge.onEvent(null, named(hash), params, result));
        return result;
    }

    @Before
    public void setUp() {
        StandInServer.start();
        TaskRunner.startWorkers();
        FileStore.initialize(RuntimeEnvironment.getApplication());
        // SessionHolder is static, so a handler installed by an earlier test is cleared here.
        SessionHolder.setSession(null);
    }

    @Test
    public void externalHandlerGetsTheCalls() {
        final java.util.List<String> seen = new java.util.ArrayList<>();
        SessionHolder.setSession(new ScriptBridge2() {
            public Object invoke(String func, Object[] args) {
                seen.add("invoke " + java.util.Arrays.toString(args));
                return new String[] {"x", "y"};
            }

            public Object[] getResults() {
                return new Object[] {"r"};
            }

            public int getStatus() {
                return 4;
            }

            public void dispatch(String func, Object[] args) {
                seen.add(func + " " + java.util.Arrays.toString(args));
            }
        });
        // These answers come from the installed handler: its status of 4 and its single result
        // "r".
        assertEquals(4, call(-1626702538).asInt());
        assertEquals("r", ((Variant) call(-542156326).getArray().get(0)).getString());
        ObjectList list = new ObjectList();
        list.add(new Variant("u"));
        call(-65120089, "login", new Variant(list));
        // The handler's invoke returns two strings, which come back as a two-item array.
        assertEquals(2, call(1, new Variant(list)).getArray().size());
        // The order shows that the dispatch arrives before the invoke, and each receives the
        // list's contents as an array.
        assertEquals("[login [u], invoke [u]]", seen.toString());
    }

    @Test
    public void deviceAnswersAndStableDeviceId() {
        assertEquals("00000000-0000-0000-0000-000000000000", call(472058909).getString());
        assertEquals(256, call(2104323444).asInt());
        String id = call(491580797).getString();
        assertEquals(36, id.length());
        // The id is kept between calls, not made again.
        assertEquals(id, call(491580797).getString());
        assertTrue(call(-834077524).getString().contains("\"device\""));
    }

    @Test
    public void csvTables() {
        // With patch enabled, the calls below name the file without the patch/ prefix and still
        // find it.
        FileStore.setPatchEnabled(true);
        FileStore.writeFile("patch/net_items.csv",
                "10,{\"n\":\"sword\"}\r\n20,{\"n\":\"shield\"}\r\n".getBytes(StandardCharsets.UTF_8));
        Variant table = call(188594332, "net_items.csv");
        assertEquals(2, call(599892767, "net_items.csv").asInt());
        // The value returned by the first call serves as the table, and its row 1 has id 20.
        assertEquals(20, call(-1861107403, table, 1).asInt());
        assertEquals("shield", call(-1819362684, "net_items.csv", 20).getMapValue(new Variant("n")).getString());
        assertEquals("sword", call(-356677161, "net_items.csv", 0).getMapValue(new Variant("n")).getString());
        assertEquals(2, call(-2070492177, "net_items.csv").getArray().size());
        // Rows come back as maps that hold the id under _id_ next to the JSON fields.
        Variant rows = call(283047889, table);
        assertEquals(10, ((Variant) rows.getArray().get(0)).getMapValue(new Variant("_id_")).asInt());
        Variant map = call(-2063108814, "net_items.csv");
        // This map is keyed by id, so the Variant 10 selects the sword row.
        assertEquals("sword", call(-1913762828, map, new Variant(10)).getMapValue(new Variant("n")).getString());
    }

    @Test
    public void encryptedJsonChannel() throws Exception {
        call(1984459652, "0123456789abcdef");
        call(-622382837, StandInServer.HOST, NetPeers.FRAME_PORT, 5, 60);
        Variant request = JsonConverter.parse("{\"mi\":7,\"name\":\"hi\"}");
        assertTrue(call(-1986620138, request).isTrue());
        Variant reply;
        long end = System.currentTimeMillis() + 5000;
        do {
            reply = call(-402955486);
        } while (reply.getType() == 3 && System.currentTimeMillis() < end);
        assertEquals("hi", reply.getMapValue(new Variant("name")).getString());
        call(1702809959);
        // After the closing call, a read gives an empty string instead of a map.
        assertEquals("", call(-402955486).getString());
        // EncryptedClient's key is static, so it is reset here and later tests do not inherit the
        // one set above.
        EncryptedClient.setKey("");
    }

    @Test
    public void linkServerTakesTheBrowserMessage() throws Exception {
        // The page URL cannot be loaded, yet the status still reaches -2, and the WebSocket
        // listener can be reached after that.
        call(1435107528, "http://127.0.0.1/none", "a=1");
        NetTcpTest.waitFor(() -> call(-1176816696).asInt() == -2);
        // The listener's port is reachable only through the private reader field, so it is read by
        // reflection.
        Field readerField = JsBridge.class.getDeclaredField("reader");
        readerField.setAccessible(true);
        int port = ((WebSocketServer) readerField.get(bridge)).serverSocket.getLocalPort();
        NetWebSocketTest.Recorder recorder = new NetWebSocketTest.Recorder();
        SocketConnection page = new SocketConnection.Builder("ws://127.0.0.1:" + port).listener(recorder).build();
        page.connect();
        page.send("login-token");
        // Once the page's message arrives, the status turns 0 and the text can be read back.
        NetTcpTest.waitFor(() -> call(-1176816696).asInt() == 0);
        assertEquals("login-token", call(868413996).getString());
        bridge.onStop();
    }

    @Test
    public void downloadToMemoryGunzipAndVerify() throws Exception {
        byte[] text = "patch list v2".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(text);
        }
        NetPeers.store.put("list.gz", zipped.toByteArray());
        call(1058396277, StandInServer.httpBase() + "/net/store/list.gz", "v=1", false);
        NetTcpTest.waitFor(() -> call(-1181677964).asInt() >= -1);
        assertEquals(0, call(-1181677964).asInt());
        // Both calls report the compressed byte count, not the length of the text.
        assertEquals(zipped.size(), call(860937255).asInt());
        assertEquals(zipped.size(), call(1288590582).asInt());
        // Returns a path relative to FileStore's base folder, where the unzipped text was written.
        String path = call(-540668115, "list").getString();
        assertEquals("patch list v2", new String(Files.readAllBytes(new File(FileStore.getBaseDir() + path).toPath()), StandardCharsets.UTF_8));
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(zipped.toByteArray())) {
            md5.append(String.format("%02x", b));
        }
        // The check compares against the MD5 of the compressed bytes in lowercase hex, and a wrong
        // digest gives false.
        assertTrue(call(583347698, md5.toString()).isTrue());
        assertFalse(call(583347698, "00").isTrue());
    }

    @Test
    public void seededRandomRepeats() {
        // Seeding and drawing twice, then seeding again, must repeat both draws; the bounds
        // checked at the end are inclusive.
        call(-494238498, 12345);
        assertEquals(12345, call(1337204329).asInt());
        int a = call(-1160673383, 10).asInt();
        int b = call(-1160673382, 5, 8).asInt();
        call(-494238498, 12345);
        assertEquals(a, call(-1160673383, 10).asInt());
        assertEquals(b, call(-1160673382, 5, 8).asInt());
        assertTrue(a >= 1 && a <= 10 && b >= 5 && b <= 8);
    }

    @Test
    public void bannedWordsAreFoundAndMasked() {
        call(-1145343916);
        assertTrue(call(-880732783, "no cheat please").isTrue());
        assertFalse(call(-880732783, "all fine é").isTrue());
        // Each banned character becomes one '*', and everything else is kept.
        assertEquals("用** ok", call(-212469117, "用外挂 ok").getString());
    }

    @Test
    public void textHelpersVersionListAndToken() throws Exception {
        // 255 maps to hex, 65 to its character, and the one char passed maps back to its UTF-16
        // value 0x4F60.
        assertEquals("ff", call(-492110109, 255).getString());
        assertEquals("A", call(94639391, 65).getString());
        assertEquals(0x4F60, call(106006099, "你").asInt());

        // Builds a version list in the byte layout the parser reads: little-endian ints from
        // writeInts and names prefixed by one length byte.
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        list.write(new byte[] {'E', 'L', 'V', 0, 0, 0, 0, 0, 0}); // header, key 0, empty name
        writeInts(list, 0, 0, 1);
        writeName(list, "ui");
        writeName(list, "hd");
        list.write(1);
        writeInts(list, 100, 0, 60, 0, 1);
        writeName(list, "ui/main");
        writeInts(list, 1);
        writeName(list, "ui/font");
        FileStore.writeFile("versions.bin", list.toByteArray());
        Variant parsed = call(85111063, "versions.bin");
        Variant first = (Variant) parsed.getMapValue(new Variant("ResourceNameList")).getArray().get(0);
        assertEquals("ui", first.getMapValue(new Variant("name")).getString());
        assertEquals("ui/main", ((Variant) first.getMapValue(new Variant("assetNames")).getArray().get(0)).getString());
        // The dependency map is keyed by asset name, so ui/main leads to its one dependency,
        // ui/font.
        assertEquals("ui/font", ((Variant) parsed.getMapValue(new Variant("dependencyAssetNames"))
                .getMapValue(new Variant("ui/main")).getArray().get(0)).getString());

        DesBase64Codec codec = new DesBase64Codec("PLACEHOLDER_KEY");
        // The built-in takes an encrypted token and returns one whose decrypted JSON gains a
        // timestamp field.
        String stamped = codec.decrypt(call(1102532303, codec.encrypt("{\"u\":1}")).getString());
        assertTrue(stamped.contains("\"timestamp\""));
    }

    /**
     * Writes each value as four little-endian bytes, since write keeps only the low 8 bits of its
     * argument. Example: 100 gives 0x64, 0, 0, 0.
     */
    private static void writeInts(ByteArrayOutputStream out, int... values) {
        for (int v : values) {
            out.write(v);
            out.write(v >> 8);
            out.write(v >> 16);
            out.write(v >> 24);
        }
    }

    /**
     * One length byte comes before the UTF-8 bytes, so a name must stay under 256 bytes.
     */
    private static void writeName(ByteArrayOutputStream out, String name) {
        byte[] b = name.getBytes(StandardCharsets.UTF_8);
        out.write(b.length);
        out.write(b, 0, b.length);
    }
}
