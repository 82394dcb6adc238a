/*
 * Checks the project's codecs by round trips or against the JDK and fixed expected values.
 * DeflateUtils output goes back through Inflater by way of ByteBuilder buffers. FrameWriter frames
 * are parsed and unmasked by hand. Base64 is compared with the JDK encoder, and URL and MD5
 * results with fixed strings. A DES token is encrypted, stamped and decrypted again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/** The format codecs: raw DEFLATE, WebSocket frames, Base64, URL and MD5, the DES token. */
public class NetCodecTest {

    /**
     * Copies the compressed bytes into a ByteBuilder input, inflates them into a second
     * ByteBuilder and returns exactly the bytes written, from 0 to getLength().
     */
    private static byte[] inflate(byte[] deflated) throws Exception {
        ByteBuilder in = new ByteBuilder(deflated.length);
        in.writeBytes(deflated);
        ByteBuilder out = new ByteBuilder(64);
        Inflater.inflate(in, out);
        return out.copyRange(0, out.getLength());
    }

    @Test
    public void inflaterReadsWhatDeflateUtilsWrites() throws Exception {
        // short text: fixed Huffman block; long repetitive text: dynamic block with back references
        byte[] text = "hello hello hello".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(text, inflate(DeflateUtils.deflate(text)));
        StringBuilder sb = new StringBuilder();
        Random random = new Random(1);
        // Seed 1 gives the same text on every run, and 3000 tokens drawn from 50 words repeat
        // heavily.
        for (int i = 0; i < 3000; i++) {
            sb.append("word").append(random.nextInt(50)).append(' ');
        }
        byte[] long1 = sb.toString().getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(long1, inflate(DeflateUtils.deflate(long1)));
        // random bytes: stored blocks
        byte[] noise = new byte[5000];
        random.nextBytes(noise);
        assertArrayEquals(noise, inflate(DeflateUtils.deflate(noise)));
    }

    @Test(expected = InflateException.class)
    public void inflaterRefusesBlockType3() throws Exception {
        // 0x07 sets the final-block bit and, in the next two bits, block type 3, which DEFLATE
        // reserves, so inflating must throw.
        inflate(new byte[] {0x07, 0, 0});
    }

    @Test
    public void frameWriterWritesMaskedFrames() throws Exception {
        // The sizes cover the three length forms. 5 fits the 7-bit field, 300 needs the 126 marker
        // plus 16 bits, and 70000 needs 127 plus 64 bits, of which only the low 32 are read below.
        for (int size : new int[] {5, 300, 70000}) {
            byte[] payload = new byte[size];
            new Random(size).nextBytes(payload);
            Frame frame = new Frame();
            frame.setFin(true).setOpcode(2).setPayload(payload);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new FrameWriter(out).writeFrame(frame);
            byte[] wire = out.toByteArray();
            // 0x82 is the FIN bit together with opcode 2.
            assertEquals(0x82, wire[0] & 0xFF);
            int at = 2;
            int length = wire[1] & 0x7F;
            if (length == 126) {
                length = ((wire[2] & 0xFF) << 8) | (wire[3] & 0xFF);
                at = 4;
            } else if (length == 127) {
                length = ((wire[6] & 0xFF) << 24) | ((wire[7] & 0xFF) << 16) | ((wire[8] & 0xFF) << 8) | (wire[9] & 0xFF);
                at = 10;
            }
            assertTrue((wire[1] & 0x80) != 0);
            assertEquals(size, length);
            byte[] unmasked = new byte[size];
            for (int i = 0; i < size; i++) {
                // The 4-byte mask key starts at 'at' and the payload follows it; payload byte i is
                // XORed with key byte i % 4.
                unmasked[i] = (byte) (wire[at + 4 + i] ^ wire[at + (i % 4)]);
            }
            assertArrayEquals(payload, unmasked);
        }
    }

    @Test
    public void base64UrlAndMd5GiveStandardResults() {
        // Inputs of 0 to 3 bytes cover every Base64 padding case, and the last string adds
        // multi-byte UTF-8.
        for (String s : new String[] {"", "a", "ab", "abc", "héllo wörld\u00ff"}) {
            assertEquals(Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)),
                    Base64Encoder.encodeString(s));
        }
        // A space becomes '+', '&' and '=' are percent-encoded, and the last character's three
        // UTF-8 bytes become three escapes.
        assertEquals("a+b%26c%3D%E4%BD%A0", UrlCodec.urlEncode("a b&c=你", "UTF-8"));
        assertEquals("a b&c=你", UrlCodec.urlDecode("a+b%26c%3D%E4%BD%A0", "UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
    }

    @Test
    public void desTokenGetsATimestamp() throws Exception {
        DesBase64Codec codec = new DesBase64Codec("PLACEHOLDER_KEY");
        String token = codec.encrypt("{\"uid\":\"42\"}");
        // addTimestamp takes the encrypted token itself, and the decrypted JSON still carries uid
        // beside the new field.
        JsonObject stamped = new Gson().fromJson(codec.decrypt(DesBase64Codec.addTimestamp(token)), JsonObject.class);
        assertEquals("42", stamped.get("uid").getAsString());
        // The stamp is compared in seconds, with up to a minute of slack.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(now - stamped.get("timestamp").getAsLong()) < 60);
    }
}
