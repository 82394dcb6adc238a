package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NetPeers;
import standin.StandInServer;

/** The script's binary packet channel (PacketChannel, as Viewport's overlay calls make it). */
@RunWith(RobolectricTestRunner.class)
public class NetPacketChannelTest {

    @BeforeClass
    public static void startPeers() {
        StandInServer.start();
    }

    @Test
    public void typedValuesGoOutAndComeBack() throws Exception {
        PacketChannel channel = new PacketChannel(StandInServer.HOST, NetPeers.CHANNEL_PORT, 2000, 5000);
        ObjectList items = new ObjectList();
        items.add(new Variant(7));
        items.add(new Variant("abc"));
        items.add(new Variant(true));
        items.add(new Variant(2.5f));
        assertTrue(channel.send(42, new Variant(items)));

        Variant result = new Variant();
        long end = System.currentTimeMillis() + 5000;
        do {
            channel.readInto(result);
        } while (result.getType() == 3 && System.currentTimeMillis() < end);
        ObjectList got = result.getArray();
        assertEquals(6, got.size());
        assertEquals(1, ((Variant) got.get(0)).asInt());
        assertEquals(42, ((Variant) got.get(1)).asInt());
        assertEquals(7, ((Variant) got.get(2)).asInt());
        assertEquals("abc", ((Variant) got.get(3)).getString());
        assertTrue(((Variant) got.get(4)).isTrue());
        assertEquals(2.5f, ((Variant) got.get(5)).getFloat(), 0f);
        channel.close();

        PacketChannel refused = new PacketChannel(StandInServer.HOST, 1, 500, 500);
        Variant nothing = new Variant();
        refused.readInto(nothing);
        assertEquals("", nothing.getString());
    }
}
