/*
 * Builds a small compiled script, net.cs, whose functions forward to network, sort and split
 * built-ins. It loads the script in an Effect2 VM on a Viewport with JsBridge as its extension and
 * calls script functions by name. boot starts the peers, the workers and FileStore, sets the
 * memory values and rebuilds the script before each test. The HTTP tests open a URL, issue one
 * verb and poll the state. The channel test connects, sends a list built by script code and polls
 * for the echo.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.NetPeers;
import standin.StandInServer;

/**
 * The network built-ins as a compiled script calls them: the VM runs on the ScriptHost of a
 * Viewport made as Application makes it (with JsBridge as its extension), against the stand-in
 * peers.
 */
@RunWith(RobolectricTestRunner.class)
public class NetScriptTest {
    /**
     * The VM that runs net.cs, made again in boot before each test.
     */
    private Effect2 vm;

    private static short op(int opcode, int operand) {
        return EngineScripts.op(opcode, operand);
    }

    /** A name ending in _argc with the given hash code, for the built-ins whose names are not known. */
    static String named(int hash, int argc) {
        String tail = "_" + argc;
        // For a one-digit argc the tail has two chars, so name.hashCode() = prefix hash × 961 +
        // tail hash, mod 2^32. Multiplying (hash − tail hash) by -867038143, the inverse of 961
        // mod 2^32, recovers the prefix hash.
        return NetJsBridgeTest.named((hash - tail.hashCode()) * -867038143) + tail;
    }

    private Variant call(String name, Object... args) {
        Variant[] params = new Variant[args.length];
        for (int i = 0; i < args.length; i++) {
            // Variants pass through, and Integers and Strings are wrapped; any other type fails
            // the String cast.
            params[i] = args[i] instanceof Variant ? (Variant) args[i] : args[i] instanceof Integer
                    ? new Variant((Integer) args[i]) : new Variant((String) args[i]);
        }
        return vm.call(name, params);
    }

    @Before
    public void boot() throws Exception {
        StandInServer.start();
        TaskRunner.startWorkers();
        FileStore.initialize(RuntimeEnvironment.getApplication());
        RenderFiles.emptyScript("edition.cs");
        // what edition.cs would set
        GameSettings.setIntSetting("TotalMemory", 65536);
        GameSettings.setIntSetting("VideoMemory", 32768);
        EngineScripts script = new EngineScripts();
        String[][] builtIns = {
            {"Open_1", named(1218259636, 1)}, {"Get_1", "httpGet_1"}, {"Post_1", "httpPost_1"},
            {"Upload_2", "httpUpload_2"}, {"State_0", "getHttpState_0"}, {"Total_0", named(359690967, 0)},
            {"Body_0", named(-967483636, 0)}, {"Close_0", named(-210896415, 0)},
            {"Connect_4", "startConnect_4"}, {"Receive_0", named(-868971760, 0)}, {"Stop_0", "stopConnect_0"},
            {"Sort_2", "quickSort_2"}, {"Split_2", "split_2"}};
        for (String[] b : builtIns) {
            // Each forwarder's arity is the digit at the end of its script name, so "Upload_2"
            // forwards 2 arguments to the built-in in the second column.
            script.function(b[0], new String[] {b[1]}, new float[0], EngineScripts.forward(b[0].charAt(b[0].length() - 1) - '0'));
        }
        // Send_1(x): sendData_2(42, [x, "abc", true]); Less_2(a, b): a < b
        script.function("Send_1", new String[] {"sendData_2", "abc"}, new float[0],
                op(22, 0), op(5, 0), op(23, 1), op(4, 1), op(23, 1), op(1, 1), op(23, 1),
                op(2, 42), op(5, 1), op(2, 2), op(13, 0), op(14, 0))
            .function("Less_2", new String[0], new float[0],
                op(22, 1), op(22, 0), op(5, 0), op(5, 1), op(19, 3), op(14, 0))
            .write("net.cs");
        // RenderFrameTest.host fills both host arguments, and the VM is created on the viewport's
        // event handler, so built-in calls reach JsBridge.
        Viewport viewport = new Viewport(RenderFrameTest.host, RenderFrameTest.host, new JsBridge());
        vm = Effect2.create(viewport.eventHandler, 0, 0, 0, "net.cs", false);
    }

    private void request(String name, String builtIn, String... args) throws Exception {
        // Open_1 sets the URL and the verb starts the request; the wait ends once State_0 is -1 or
        // more.
        call("Open_1", StandInServer.httpBase() + "/net/store/" + name);
        call(builtIn, (Object[]) args);
        NetTcpTest.waitFor(() -> call("State_0").asInt() >= -1);
    }

    private String body() {
        // Body_0 returns the response in Base64, decoded here as UTF-8.
        return new String(Base64.getDecoder().decode(call("Body_0").getString()), StandardCharsets.UTF_8);
    }

    @Test
    public void httpRequestsWithProgress() throws Exception {
        FileStore.writeFile("net_up.txt", "payload".getBytes(StandardCharsets.UTF_8));
        // Upload sends the stored file. Total_0 then reports its 7 bytes, and a later Get of s1
        // returns those bytes.
        request("s1", "Upload_2", "a=1", "net_up.txt");
        assertEquals(0, call("State_0").asInt());
        assertEquals(7, call("Total_0").asInt());
        assertEquals("payload", body());
        request("s2", "Post_1", "x=2&y=3");
        // s2 answers with the posted form data.
        assertEquals("x=2&y=3", body());
        request("s1", "Get_1", "q=1");
        assertEquals("payload", body());
        request("missing3", "Get_1", "q=1");
        assertEquals(-1, call("State_0").asInt());
        call("Close_0");
    }

    @Test
    public void packetChannelSendsAndReadsBack() throws Exception {
        call("Connect_4", StandInServer.HOST, NetPeers.CHANNEL_PORT, 2, 5);
        assertTrue(call("Send_1", 7).isTrue());
        Variant reply;
        long end = System.currentTimeMillis() + 5000;
        do {
            reply = call("Receive_0");
        } while (reply.getType() == 3 && System.currentTimeMillis() < end);
        // The echo has five items: item 1 is the 42 and items 2 to 4 are the list that was sent;
        // item 0 is not checked.
        ObjectList got = reply.getArray();
        assertEquals(5, got.size());
        assertEquals(42, ((Variant) got.get(1)).asInt());
        assertEquals(7, ((Variant) got.get(2)).asInt());
        assertEquals("abc", ((Variant) got.get(3)).getString());
        assertTrue(((Variant) got.get(4)).isTrue());
        call("Stop_0");

        // a failed connect: nothing is sent and the read is null (closed), not "" (no frame yet)
        call("Connect_4", StandInServer.HOST, 1, 1, 1);
        // Port 1 is expected to refuse the connection, so Send_1 reports false.
        assertFalse(call("Send_1", 7).isTrue());
        assertEquals(0, call("Receive_0").getType());
    }

    @Test
    public void sortWithScriptComparator() {
        ObjectList list = new ObjectList();
        for (int v : new int[] {5, 3, 9, 1, 7, 2, 8}) {
            list.add(new Variant(v));
        }
        // The comparator is passed as a script function name, and the list is sorted in place,
        // ascending under Less_2.
        call("Sort_2", new Variant(list), "Less_2");
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            order.append(((Variant) list.get(i)).asInt());
        }
        assertEquals("1235789", order.toString());
    }

    @Test
    public void splitOnAsteriskQuestionMarkAndCaret() {
        // Each separator is special in Java regular expressions, so getting three parts with "c"
        // last shows it is matched literally.
        for (String sep : new String[] {"*", "?", "^"}) {
            ObjectList parts = call("Split_2", "a" + sep + "b" + sep + "c", sep).getArray();
            assertEquals(sep, 3, parts.size());
            assertEquals("c", ((Variant) parts.get(2)).getString());
        }
    }
}
