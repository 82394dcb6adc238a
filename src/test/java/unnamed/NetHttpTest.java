/*
 * Downloads from StandInServer through DownloadManager's static state. Each wait ends once the
 * status reaches -1 or more, and the test then expects 0 after a good download and -1 after a
 * missing one.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NetPeers;
import standin.StandInServer;

/** The HTTP download state (DownloadManager); script requests are in NetScriptTest. */
@RunWith(RobolectricTestRunner.class)
public class NetHttpTest {

    @BeforeClass
    public static void start() {
        StandInServer.start();
        TaskRunner.startWorkers();
    }

    private static String url(String name) {
        return StandInServer.httpBase() + "/net/store/" + name;
    }

    @Test
    public void downloadKeepsDataAndProgress() throws Exception {
        // 300000 bytes in a repeating 0 to 255 pattern, so any lost or misplaced chunk shows up in
        // the comparison.
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        NetPeers.store.put("big.bin", data);
        DownloadManager.start(url("big.bin"), null, false);
        NetTcpTest.waitFor(() -> DownloadManager.getStatus() >= -1);
        assertEquals(0, DownloadManager.getStatus());
        assertArrayEquals(data, DownloadManager.getData());
        // Progress counts the bytes received, here the whole body.
        assertEquals(data.length, DownloadManager.getProgress());

        // The store lacks this name, so the download must end at -1 even with form data passed.
        DownloadManager.start(url("missing2"), "a=1", false);
        NetTcpTest.waitFor(() -> DownloadManager.getStatus() >= -1);
        assertEquals(-1, DownloadManager.getStatus());
    }
}
