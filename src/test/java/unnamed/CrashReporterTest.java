/*
 * Exercises the crash handler on Robolectric. It covers installation through CrashSdk.init or
 * SdkPlatform, and reconfiguration through the ListenCrash action. It also covers posting an
 * uncaught crash and then passing it to the previous default handler, storing a refused report for
 * CrashMonitor to upload later, and self-reporting SDK exceptions. setUp resets CrashCollector and
 * clears the static instances of CrashHandler and CrashMonitor. It also installs a recording
 * default handler, so each test installs and observes a fresh handler.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import npc.sdk.crasher.GlobalValue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CrashCollector;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    /**
     * The same URL is later expected back from NetworkUtils2.getReportUrl once the SDK has
     * started.
     */
    private static final String URL = StandInServer.httpBase() + "/crash/android/submit";
    private Context context;
    /**
     * Holds whatever throwable reaches the default handler that was set before the crash handler
     * took over.
     */
    private final AtomicReference<Throwable> handedOn = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        CrashCollector.refusing = false;
        CrashCollector.crashReports.clear();
        CrashCollector.selfReports.clear();
        // CrashHandler is a one-crash-per-process singleton: start each test with a fresh one.
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field monitor = CrashMonitor.class.getDeclaredField("instance");
        monitor.setAccessible(true);
        monitor.set(null, null);
        // This has to run after the singletons are cleared and before init, so the newly installed
        // CrashHandler finds this lambda as the handler to chain to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        // Clearing session and reporter lets the ListenCrash test prove that SDK startup filled
        // them in.
        GlobalValue.getInstance().setSession(null);
        GlobalValue.getInstance().setReporter(null);
    }

    @After
    public void tearDown() {
        CrashCollector.refusing = false;
        // Leaves no handler installed for later tests in the same process.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Installation can complete on posted work, so startup waits for the handler before returning
     * it.
     */
    private CrashHandler startCrashSdk() throws InterruptedException {
        CrashSdk.init(context, "user1", "dev1", URL, true, new String[] {"devid", "dev1"});
        return awaitHandler();
    }

    /**
     * Crash reports arrive as a JSON array; the first element's "data" object carries the crash
     * text under "et".
     */
    private static JSONObject lastReportData() throws Exception {
        String sent = CrashCollector.crashReports.get(CrashCollector.crashReports.size() - 1);
        return new JSONArray(sent).getJSONObject(0).getJSONObject("data");
    }

    /**
     * Polls at most 500 times, running pending main-looper work and then sleeping 10 ms each
     * round, which is about five seconds. It stops once the default handler is a CrashHandler, and
     * the assertion fails with a message if that never happens.
     */
    private CrashHandler awaitHandler() throws InterruptedException {
        for (int i = 0; i < 500 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("crash handler installed", Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        return (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
    }

    @Test(timeout = 30000)
    public void listenCrashStartsCaptureThenReconfigures() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UrlConfig.loadUrls(game);
        SdkPlatform platform = new SdkPlatform(game, r -> { });
        awaitHandler();
        // After startup, the crash-log path resolves to the URL given to init.
        assertEquals(URL, NetworkUtils2.getReportUrl("/cpi/crashlog"));
        assertEquals(UrlConfig.realNameGameId, GlobalValue.getInstance().userId);
        JSONObject dei = GlobalValue.getInstance().getSession().toJson();
        assertEquals(SdkPlatform.deviceInfo.get("devid"), dei.optString("devid", null));
        assertTrue(GlobalValue.getInstance().getReporter().toJson().has("nt"));

        String otherUrl = StandInServer.httpBase() + "/crash/v2";
        // The arguments are user, device, URL and a flag given as a string. The same handler must
        // stay installed afterwards rather than a second one.
        platform.dispatchAction("ListenCrash", new Object[] {"user2", "dev2", otherUrl, "false"});
        assertEquals(otherUrl, NetworkUtils2.getReportUrl("/cpi/crashlog"));
        assertEquals("user2", GlobalValue.getInstance().userId);
        assertEquals("dev2", GlobalValue.getInstance().deviceId);
        assertSame(CrashHandler.getInstance(context), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test(timeout = 30000)
    public void uncaughtCrashIsPostedThenHandedToPreviousHandler() throws Exception {
        CrashHandler handler = startCrashSdk();
        IllegalStateException crash = new IllegalStateException("boom in game loop");
        // The handler is called directly, so nothing is thrown on the test thread.
        handler.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn.get());
        JSONObject data = lastReportData();
        assertTrue(data.getString("et").contains("boom in game loop"));
        // A post that the server accepts leaves nothing stored in the database.
        assertEquals(0, new CrashDatabase(context).getAllCrashes().size());
    }

    @Test(timeout = 30000)
    public void refusedCrashIsStoredAndUploadedLaterByMonitor() throws Exception {
        CrashHandler handler = startCrashSdk();
        // With the collector refusing, the handler keeps the report in the database as payload
        // type "10".
        CrashCollector.refusing = true;
        handler.uncaughtException(Thread.currentThread(), new IllegalArgumentException("stored crash"));
        CrashDatabase db = new CrashDatabase(context);
        assertEquals(1, db.getAllCrashes().size());
        assertEquals("10", db.getAllCrashes().get(0).getPayloadType());

        CrashCollector.refusing = false;
        // The monitor uploads the stored report and deletes it once the post succeeds.
        CrashMonitor.getInstance(context).upload();
        assertTrue(lastReportData().getString("et").contains("stored crash"));
        assertEquals(0, db.getAllCrashes().size());
    }

    @Test(timeout = 30000)
    public void sdkInternalExceptionIsSelfReported() throws Exception {
        // reportException posts to the URL set here; its report is recorded in selfReports as a
        // single JSON object, not an array.
        NetworkUtils2.setReportUrl(URL);
        CrashHandler.reportException(new java.io.IOException("disk gone"));
        String sent = CrashCollector.selfReports.get(CrashCollector.selfReports.size() - 1);
        assertTrue(new JSONObject(sent).getString("et").contains("disk gone"));
    }
}
