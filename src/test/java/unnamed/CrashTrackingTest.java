/*
 * Tests SdkReporter's install report ("active") and event reports against StandInServer. It checks
 * the MD5 token each post carries, and that refused posts are kept in RecordStore and resent
 * later. setUp points RecordStore at a temporary folder and the tracking URLs at the server, then
 * initializes SdkReporter with the "trackdata" storage. Posts are sent asynchronously, so the
 * tests poll for results.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CrashCollector;
import standin.StandInServer;

/** Install and event tracking of the login SDK (SdkReporter) against the collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CrashTrackingTest {
    /**
     * A fresh folder per test keeps stored records from leaking between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        CrashCollector.refusing = false;
        CrashCollector.trackingPosts.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordStore.baseDir = folder.getRoot().getPath();
        // Install reports go to one full URL, while event reports append their event key to the
        // common prefix, for example prefix plus "sdkreg".
        UrlConfig.activeLogUrls = new String[] {StandInServer.httpBase() + "/tracking/active"};
        UrlConfig.commonLogUrls = new String[] {StandInServer.httpBase() + "/tracking/"};
        UrlConfig.realNameGameId = "g42";
        SdkReporter.init(activity, "trackdata");
    }

    @After
    public void tearDown() {
        CrashCollector.refusing = false;
    }

    /**
     * Each post is recorded as a map whose "_path" entry holds the path it arrived on. The helper
     * returns the first match, or fails after 500 rounds of 10 ms.
     */
    private static Map<String, String> awaitPost(String path) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (Map<String, String> post : CrashCollector.trackingPosts) {
                if (path.equals(post.get("_path"))) {
                    return post;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no tracking post on " + path);
    }

    /**
     * The condition is evaluated once more after the loop, so a timeout fails with the final
     * state.
     */
    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.get(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.get());
    }

    @Test
    public void installIsReportedOnceWithItsToken() throws Exception {
        assertTrue(SdkReporter.enableTracking);
        // The install is not marked as reported before reportActiveData; the wait at the end
        // expects the flag to turn true once the post completes.
        assertFalse(SdkReporter.reportOnce(activity, "agent1", "ch1"));
        SdkReporter.reportActiveData(activity, "agent1", "ch1", "dev1");
        Map<String, String> p = awaitPost("active");
        assertEquals("g42", p.get("game"));
        assertEquals("active", p.get("logkey"));
        // The install token is the MD5 hex of the posted values joined in this fixed order, with
        // the literals "active" and "android" at two places, followed by the salt.
        String source = p.get("agent") + p.get("androidid") + p.get("channel") + p.get("dev") + p.get("dt")
                + p.get("game") + p.get("imei") + "active" + p.get("mac") + p.get("phone_net") + "android"
                + p.get("phone_resolution") + p.get("phone_type") + "YOUR_TOKEN_SALT";
        assertEquals(Md5Utils.md5Hex(source), p.get("token"));
        await(() -> SdkReporter.reportOnce(activity, "agent1", "ch1"));
    }

    @Test
    public void eventIsReportedWithTokenOverSortedValues() throws Exception {
        // Extra fields are passed as a flat key/value array, so "point" arrives with value "p7".
        SdkReporter.reportCommonData(activity, false, "sdkopen", "agent1", "ch1", "dev1", new Object[] {"point", "p7"});
        Map<String, String> p = awaitPost("sdkopen");
        assertEquals("p7", p.get("point"));
        // The event token covers all posted values except "_path" and the token itself, joined in
        // sorted key order, then salted. For keys a=1 and b=2 it would be the MD5 of "12" plus the
        // salt.
        List<String> keys = new ArrayList<>(p.keySet());
        keys.remove("_path");
        keys.remove("token");
        Collections.sort(keys);
        StringBuilder source = new StringBuilder();
        for (String key : keys) {
            source.append(p.get(key));
        }
        assertEquals(Md5Utils.md5Hex(source + "YOUR_TOKEN_SALT"), p.get("token"));
    }

    @Test
    public void refusedReportIsKeptAndResent() throws Exception {
        CrashCollector.refusing = true;
        SdkReporter.reportRegister(activity, "agent1", "ch1", "dev1", "acc1");
        // Selecting the same storage file lets getAllRecords read what SdkReporter saved; the
        // saved value is the full failed URL.
        RecordStore.setStorage("trackdata", "tracking.bin");
        await(() -> RecordStore.getAllRecords().containsValue(UrlConfig.commonLogUrls[0] + "sdkreg"));
        // A refused post is not added to trackingPosts.
        assertTrue(CrashCollector.trackingPosts.isEmpty());
        assertTrue(new File(folder.getRoot(), "trackdata/tracking.bin").exists());

        CrashCollector.refusing = false;
        // Resending delivers the stored report, whose account argument arrives under "zhanghao",
        // and then empties the store.
        SdkReporter.checkFailedReportedData();
        assertEquals("acc1", awaitPost("sdkreg").get("zhanghao"));
        await(() -> RecordStore.getAllRecords().isEmpty());
    }
}
