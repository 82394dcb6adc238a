/*
 * Decodes a hand-built ADPCM input and checks each output sample against values traced by hand,
 * including what comes out once the input runs out. A second test creates a player, resumes and
 * pauses it, releases it, and then waits until no entry in the static AdpcmPlayer.threads list
 * still points at that player.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineAdpcmTest {
    private static int sample(byte[] pcm, int i) {
        // Reads sample i as signed 16-bit little-endian. The low byte is masked to 0..255 and the
        // high byte keeps its sign when shifted. For example, bytes 0x6F, 0x00 give 111.
        return (short) ((pcm[i * 2] & 0xff) | (pcm[i * 2 + 1] << 8));
    }

    @Test
    public void decodesImaAdpcmNibbles() {
        // predictor 100, then nibbles 7, 0, 8+7, 15
        byte[] input = {100, 0, 0x70, (byte) 0xFF};
        // Room for 8 samples, twice the four nibbles, so slots 4 to 7 show what decode writes
        // after the input is used up.
        byte[] pcm = new byte[8 * 2];
        new AdpcmPlayer.AdpcmDecoder(input, false).decode(pcm);
        // step 7: +11 -> 111, index 8 (step 16); +2 -> 113, index 7 (step 14);
        // -(1+7+3+14)=-25 -> 88, index 15 (step 31); -(3+31+15+7)=-56 -> 32
        assertEquals(111, sample(pcm, 0));
        assertEquals(113, sample(pcm, 1));
        assertEquals(88, sample(pcm, 2));
        assertEquals(32, sample(pcm, 3));
        // past the end without looping: silence
        assertEquals(0, sample(pcm, 4));
    }

    private static boolean held(AdpcmPlayer player) {
        // True while any play thread still reports this player as its own.
        for (AdpcmPlayer.PlayThread thread : AdpcmPlayer.threads) {
            if (thread.getPlayer() == player) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void releasingAPausedPlayerFreesItsThread() throws Exception {
        AdpcmPlayer player = AdpcmPlayer.create(22050, new byte[4096], true);
        // Resume followed by pause leaves the player paused, which is the state this test releases
        // it from.
        player.resume();
        player.pause();
        AdpcmPlayer.release(player);
        // The condition goes to NetTcpTest.waitFor instead of a single assert, so the thread may
        // let go of the player after release has returned.
        NetTcpTest.waitFor(() -> !held(player));
    }
}
