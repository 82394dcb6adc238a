package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;
import standin.StandInServer;

/** The socket wire format (MessageBuffer items, framed and gzipped bodies) and the reply parsers. */
@RunWith(RobolectricTestRunner.class)
public class SdkCoreWireTest {

    @Test
    public void messageBufferItemsReadBackInOrder() {
        MessageBuffer out = new MessageBuffer();
        out.writeInt(-7);
        out.writeString("账号 ok");
        out.writeInt(200);
        byte[] bytes = out.finish();
        assertEquals(5, bytes[0]);
        // Bytes 1 and 2, read as a big-endian 16-bit value, equal 3, the number of items written.
        assertEquals(3, (bytes[1] << 8) | bytes[2]);
        // Reads must follow the write order and types: int, string, int.
        MessageBuffer in = new MessageBuffer(bytes);
        assertEquals(-7, in.readInt());
        // The string mixes Chinese and ASCII characters, so the round trip covers multibyte text.
        assertEquals("账号 ok", in.readString());
        assertEquals(200, in.readInt());
    }

    @Test
    public void largeReplyArrivesGzippedAndIsUnpacked() throws Exception {
        StandInServer.start();
        List<String> servers = SdkServer.serverList.get("server");
        List<String> saved = new ArrayList<>(servers);
        // Adding servers 2 to 79 (78 entries) makes the reply grow past the 1024 characters
        // checked at the end.
        for (int i = 2; i < 80; i++) {
            servers.add(i + "|Server " + i + "|127.0.0.1|18090|1");
        }
        // The latch lets the test wait until the handler has run, and reply carries its decoded
        // status and text back to the test.
        final CountDownLatch got = new CountDownLatch(1);
        final Object[] reply = new Object[2];
        MessageHandler handler = new MessageHandler() {
            @Override
            public boolean handle(Message4 msg) {
                MessageBuffer mb = new MessageBuffer(msg.getContent());
                reply[0] = mb.readInt();
                reply[1] = mb.readString();
                got.countDown();
                return true;
            }

            @Override
            public int[] getMessageTypes() {
                // Only messages of type 2000 reach this handler.
                return new int[]{2000};
            }
        };
        // A one-element array holds the dispatcher so that the listener, built inside the same
        // constructor call, can reach it later.
        final MessageDispatcher[] dispatcher = new MessageDispatcher[1];
        dispatcher[0] = new MessageDispatcher(new ConnectConfig("127.0.0.1", SdkServer.SOCKET_PORT, 5000, 20000, 10000),
                Collections.singletonList(handler), new ConnectionListener2() {
                    @Override
                    public void onStateChanged(ConnectState state) {
                        // The request is sent only after the connection reports CONNECT_CONNECTED.
                        if (state == ConnectState.CONNECT_CONNECTED) {
                            MessageBuffer mb = new MessageBuffer();
                            mb.writeInt(1);
                            dispatcher[0].send(new Message4(2000, mb.finish()));
                        }
                    }
                });
        try {
            dispatcher[0].start();
            // The test fails if no reply arrives within 10 seconds.
            assertTrue(got.await(10, TimeUnit.SECONDS));
        } finally {
            dispatcher[0].stop();
            servers.clear();
            servers.addAll(saved);
        }
        // The reply is status 200 followed by the XML text. The last added server must appear
        // whole, which shows the body was unpacked completely.
        assertEquals(200, reply[0]);
        String xml = (String) reply[1];
        assertTrue(xml.length() > 1024);
        assertTrue(xml.contains("<server>79|Server 79|127.0.0.1|18090|1</server>"));
    }

    @Test
    public void accountApiReplyIsFlattenedToNamesAndValues() {
        // Nested objects are flattened into one map keyed by field name, and numbers become
        // strings. For an array, the last element is kept ("b").
        Map<String, String> map = SdkInvoker.parseResponse(
                "{\"ret\":200,\"msg\":{\"username\":\"u1\",\"data\":{\"uid\":7}},\"list\":[\"a\",\"b\"]}");
        assertEquals("200", map.get("ret"));
        assertEquals("u1", map.get("username"));
        assertEquals("7", map.get("uid"));
        assertEquals("b", map.get("list"));
        // A body that is not JSON, or is blank, gives null rather than an empty map.
        assertNull(SdkInvoker.parseResponse("<html>error</html>"));
        assertNull(SdkInvoker.parseResponse(" "));
    }
}
