/*
 * Runs the crash-report path through direct library calls against StandInServer.
 * ReportUtil.collectData builds a CrashRecord, sendData leaves it in CrashDatabase, and
 * HttpHandler2.post uploads the encoded record. The test then reads the envelope and body that
 * CrashCollector received.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panda0.natalia.crasher.android.GlobalValue;
import standin.CrashCollector;
import standin.StandInServer;

/** The second crash-report library, used as a library call: collect, store, post. */
@RunWith(RobolectricTestRunner.class)
public class CrashLibraryTest {

    @Test
    public void crashIsCollectedStoredAndPostedWithEnvelope() throws Exception {
        StandInServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // The user id is set before collecting, and the envelope later reports it as "ak".
        GlobalValue.getInstance().userId = "lib-user";
        String stack = StackTraces.stackTraceToString(new IllegalStateException("library crash"));

        // The int tag 10 comes back as the string "10", and getCpun carries the package name.
        CrashRecord record = ReportUtil.collectData(context, 0, 10, "IllegalStateException", stack, "uuid-9");
        assertEquals("10", record.getTag());
        assertEquals(context.getPackageName(), record.getCpun());
        ReportUtil.sendData(context, record);
        // The stored row's payload type holds the tag and its memory field holds the package name.
        ReportParams stored = new CrashDatabase(context).getAllCrashes().get(0);
        assertEquals("10", stored.getPayloadType());
        assertEquals(context.getPackageName(), stored.getMemory());

        // The last argument is a timeout, and "app7" reappears in the envelope as "ac".
        String reply = HttpHandler2.post(StandInServer.httpBase() + "/crash/cpi/crash",
                ReportUtil.buildEncodedPayload(record), "app7", 10000);
        assertEquals(0, new JSONObject(reply).getInt("ret"));
        // The newest upload is the last entry; its first element is the envelope JSON and its
        // second is the report body.
        String[] upload = CrashCollector.uploads.get(CrashCollector.uploads.size() - 1);
        JSONObject envelope = new JSONObject(upload[0]);
        assertEquals("lib-user", envelope.getString("ak"));
        assertEquals("app7", envelope.getString("ac"));
        JSONObject body = new JSONObject(upload[1]);
        assertTrue(body.getJSONObject("data").getString("et").contains("library crash"));
        assertEquals(context.getPackageName(), body.getJSONObject("dei").getString("pgn"));
    }
}
