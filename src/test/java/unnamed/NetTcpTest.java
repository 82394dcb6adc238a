/*
 * Runs MessageDispatcher against the local packet peer and checks delivery, heartbeats,
 * reconnection and a handler that throws. started builds a dispatcher whose connection listener
 * appends each ConnectState to a shared list, and the tests wait on that list before sending.
 * Type-7 messages carry a 4-byte zero header before the text, and the handler receives the text
 * alone. waitFor is the polling helper the other network tests also use.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NetPeers;
import standin.StandInServer;

/** The account SDK's TCP connection (TcpClient) as MessageDispatcher drives it. */
@RunWith(RobolectricTestRunner.class)
public class NetTcpTest {

    @BeforeClass
    public static void startPeers() {
        StandInServer.start();
    }

    @Test
    public void packetsComeBackWholeWithHeartbeatAndReconnect() throws Exception {
        // Messages are taken with a 5 s poll, so a missing echo fails the test instead of blocking
        // it.
        final BlockingQueue<Message4> received = new LinkedBlockingQueue<>();
        // A copy-on-write list, so the test can read it while the listener appends.
        final List<ConnectionListener2.ConnectState> states = new CopyOnWriteArrayList<>();
        MessageHandler handler = new MessageHandler() {
            public boolean handle(Message4 m) {
                received.add(m);
                return true;
            }

            public int[] getMessageTypes() {
                return new int[] {7};
            }
        };
        MessageDispatcher dispatcher = started(handler, states);
        try {
            byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
            byte[] body = framed("hello");
            waitFor(() -> states.contains(ConnectionListener2.ConnectState.CONNECT_CONNECTED));
            assertTrue(dispatcher.send(new Message4(7, body)));
            Message4 echo = received.poll(5, TimeUnit.SECONDS);
            // The echo's content is the text without the 4-byte header.
            assertArrayEquals(hello, echo.getContent());

            // Takes the peer's heartbeat count now and then waits for it to rise.
            int beats = NetPeers.heartbeats.get();
            waitFor(() -> NetPeers.heartbeats.get() > beats);

            NetPeers.dropClients();
            // Waits for a reconnect followed by a later CONNECTED, so the next send goes over the
            // new connection.
            waitFor(() -> states.contains(ConnectionListener2.ConnectState.CONNECT_RECONNECTED)
                    && states.lastIndexOf(ConnectionListener2.ConnectState.CONNECT_CONNECTED)
                    > states.indexOf(ConnectionListener2.ConnectState.CONNECT_RECONNECTED));
            assertTrue(dispatcher.send(new Message4(7, body)));
            assertArrayEquals(hello, received.poll(5, TimeUnit.SECONDS).getContent());
        } finally {
            dispatcher.stop();
        }
        // Stopping the dispatcher must record CLOSED.
        assertTrue(states.contains(ConnectionListener2.ConnectState.CONNECT_CLOSED));
    }

    @Test
    public void aHandlerThatThrowsLeavesLaterMessagesDispatched() throws Exception {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        final List<ConnectionListener2.ConnectState> states = new CopyOnWriteArrayList<>();
        MessageHandler handler = new MessageHandler() {
            public boolean handle(Message4 m) {
                String text = new String(m.getContent(), StandardCharsets.UTF_8);
                if (text.equals("bad")) {
                    // Throws only for "bad". The test then expects "good" as the first queued
                    // text, so dispatch must go on past the exception.
                    throw new IllegalStateException(text);
                }
                received.add(text);
                return true;
            }

            public int[] getMessageTypes() {
                return new int[] {7};
            }
        };
        MessageDispatcher dispatcher = started(handler, states);
        try {
            waitFor(() -> states.contains(ConnectionListener2.ConnectState.CONNECT_CONNECTED));
            for (String text : new String[] {"bad", "good"}) {
                assertTrue(dispatcher.send(new Message4(7, framed(text))));
            }
            assertEquals("good", received.poll(5, TimeUnit.SECONDS));
        } finally {
            dispatcher.stop();
        }
    }

    private static MessageDispatcher started(MessageHandler handler, List<ConnectionListener2.ConnectState> states) {
        MessageDispatcher dispatcher = new MessageDispatcher(
                new ConnectConfig(StandInServer.HOST, NetPeers.PACKET_PORT, 2000, 150, 100),
                Collections.singletonList(handler), states::add);
        dispatcher.start();
        return dispatcher;
    }

    /** [int rawLen = 0][payload] */
    private static byte[] framed(String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        // New arrays are zero-filled, so the first four bytes form a rawLen of 0. Example: "hello"
        // gives 9 bytes, four zeros and then the text.
        byte[] body = new byte[4 + payload.length];
        System.arraycopy(payload, 0, body, 4, payload.length);
        return body;
    }

    /**
     * Works like a boolean supplier but may throw, so a check can call methods that declare
     * exceptions.
     */
    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(Condition condition) throws Exception {
        // Checks the condition every 20 ms and fails with "timed out" after 10 s; an exception
        // from the condition passes up to the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
