package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NetPeers;
import standin.StandInServer;

/** Script HTTP requests (HttpRequest3, as Viewport makes them) and the HTTP download state (DownloadManager). */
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

    private static void waitDone(HttpRequest3 request) throws Exception {
        NetTcpTest.waitFor(() -> request.getState() >= -1);
    }

    @Test
    public void requestPostsGetsAndFails() throws Exception {
        HttpRequest3 post = new HttpRequest3(url("r1"));
        post.submitBody("a=1", "payload".getBytes(StandardCharsets.UTF_8));
        waitDone(post);
        assertEquals(0, post.getState());
        assertEquals("payload", new String(post.getResult(), StandardCharsets.UTF_8));
        assertEquals(7, post.getTotal());
        assertEquals(7, post.getProgress());

        HttpRequest3 form = new HttpRequest3(url("r2"));
        form.submit("x=2&y=3", true);
        waitDone(form);
        assertEquals("x=2&y=3", new String(form.getResult(), StandardCharsets.UTF_8));

        HttpRequest3 get = new HttpRequest3(url("r1"));
        get.submit("q=1", false);
        waitDone(get);
        assertEquals("payload", new String(get.getResult(), StandardCharsets.UTF_8));

        HttpRequest3 missing = new HttpRequest3(url("missing1"));
        missing.submit(null, false);
        waitDone(missing);
        assertEquals(-1, missing.getState());
    }

    @Test
    public void downloadKeepsDataAndProgress() throws Exception {
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        NetPeers.store.put("big.bin", data);
        DownloadManager.start(url("big.bin"), null, false);
        NetTcpTest.waitFor(() -> DownloadManager.getStatus() >= -1);
        assertEquals(0, DownloadManager.getStatus());
        assertArrayEquals(data, DownloadManager.getData());
        assertEquals(data.length, DownloadManager.getProgress());

        DownloadManager.start(url("missing2"), "a=1", false);
        NetTcpTest.waitFor(() -> DownloadManager.getStatus() >= -1);
        assertEquals(-1, DownloadManager.getStatus());
    }
}
