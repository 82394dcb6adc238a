/*
 * Downloads a patch from StandInServer through DownloadClient and records each callback as a
 * string event. The first download must report start and then success with the file's absolute
 * path. Repeating it must report once, at once. An unknown file must report only an error. A
 * second test puts a plain file where the patch folder should go, and the failure must be reported
 * during the call itself.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NetPeers;
import standin.StandInServer;

/** Patch download (DownloadClient, as Agent_impl's MicroOutUpdate makes it). */
@RunWith(RobolectricTestRunner.class)
public class NetDownloadTest {

    /**
     * Keeps callbacks as strings in arrival order; progress is ignored, so a run yields a start
     * plus one outcome.
     */
    static class Recorder implements DownloadCallback {
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onStart() {
            events.add("start");
        }

        public void onProgress(long progress, long total) {
        }

        public void onSuccess(String path) {
            events.add("ok " + path);
        }

        public void onError() {
            events.add("error");
        }
    }

    /**
     * Waits for at least count events, idling the main looper on each pass so queued callbacks
     * run, and fails after 10 s.
     */
    private static void waitEvents(Recorder recorder, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (recorder.events.size() < count) {
            // Retrofit answers on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void patchIsWrittenOnceAndMissingOneFails() throws Exception {
        StandInServer.start();
        byte[] patch = "patch-content".getBytes("UTF-8");
        NetPeers.store.put("p1.zip", patch);
        File dir = Files.createTempDirectory("patch").toFile();
        // The base URL ends in '/', so the relative paths passed below carry no leading slash.
        DownloadClient client = new DownloadClient(StandInServer.httpBase() + "/");

        Recorder first = new Recorder();
        client.downloadFile("net/store/p1.zip", dir.getPath() + "/res", first);
        waitEvents(first, 2);
        // The file lands in the given folder under the last segment of the requested path.
        File file = new File(dir, "res/p1.zip");
        assertEquals("start", first.events.get(0));
        assertEquals("ok " + file.getAbsolutePath(), first.events.get(1));
        assertArrayEquals(patch, Files.readAllBytes(file.toPath()));

        Recorder again = new Recorder();
        client.downloadFile("net/store/p1.zip", dir.getPath() + "/res", again);
        assertEquals(1, again.events.size()); // already there: success at once

        Recorder missing = new Recorder();
        client.downloadFile("net/store/none.zip", dir.getPath() + "/res", missing);
        waitEvents(missing, 1);
        // The error is the first event, with no start recorded before it.
        assertEquals("error", missing.events.get(0));
    }

    @Test
    public void folderThatCannotBeMadeFails() throws Exception {
        File dir = Files.createTempDirectory("patch").toFile();
        File taken = new File(dir, "res");
        assertTrue(taken.createNewFile()); // a file where the patch folder should go
        Recorder recorder = new Recorder();
        new DownloadClient(StandInServer.httpBase() + "/")
                .downloadFile("net/store/p1.zip", taken.getPath() + "/a", recorder);
        // No wait here: the error is already recorded when downloadFile returns, and it is the
        // only event.
        assertEquals("[error]", recorder.events.toString());
    }
}
