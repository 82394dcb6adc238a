/*
 * Turns an uncaught exception's stack trace into a crash report and then passes the exception on
 * to the handler that was the default when the singleton was built. The report is gathered on a
 * worker thread while the calling thread spins until the volatile reported flag is set. Depending
 * on process type and network state, the report is either posted to the crashlog endpoint or
 * handed to DataCollector.report. Once the flag is set, any later uncaught exception kills the
 * process at once. reportException posts failures inside this code as a small JSON object.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom handler for any uncaught exceptions.
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /*--------------------------------------------------------------------------
     * Private Members
     *------------------------------------------------------------------------*/
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Written by the worker thread and read by the spin loop in sendCrashReport, so it must stay
     * volatile. Nothing shown resets it to false, so after one report later calls to
     * sendCrashReport return without waiting.
     */
    private volatile boolean reported = false;
    private boolean initialized = false;
    /*--------------------------------------------------------------------------
     * Constructor
     *------------------------------------------------------------------------*/
    private CrashHandler(Context context)
    {
        this.context = context;
        // This is captured once, when getInstance first runs, and uncaughtException forwards to it
        // after reporting.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    }
    /*--------------------------------------------------------------------------
     * Public Methods
     *------------------------------------------------------------------------*/

    public static CrashHandler getInstance(Context context)
    {
        // Lazy singleton: the context from the first call is kept and later contexts are ignored.
        if (instance == null)
            instance = new CrashHandler(context);
        return instance;
    }

    private static CrashHandler instance;

    /*--------------------------------------------------------------------------
     * Override Methods
     *------------------------------------------------------------------------*/

    @Override
    public void uncaughtException(Thread thread, final Throwable e)
    {
        // After a report has completed, the process is killed directly, skipping both a second
        // report and the default handler.
        if (reported)
        {
            CrashLogger.logInfo("CrashHandler",
                    "Crash info is reported");
            android.os.Process.killProcess(android.os.Process.myPid());
            return;
        }

        // collect the data and build the payload
        String stackTrace = StackTraces.stackTraceToString(e);
        // Report type 0 with an empty message. The call blocks until the worker finishes, so the
        // default handler runs only after the report is sent or stored.
        sendCrashReport(0, stackTrace, "");

        // use default unheld exception handler to handle the exception
        defaultHandler.uncaughtException(thread, e);
    }

    /*--------------------------------------------------------------------------
     * Internal Methods
     *------------------------------------------------------------------------*/



    /**
     * Collects the crash data on a worker thread and blocks until it has been
     * submitted or stored.
     */
    public void sendCrashReport(final int reportType, final String stackTrace, final String message)
    {
        // With no context nothing is collected, and the method returns at once without waiting.
        if (this.context == null) {
            return;
        }

        DeviceInfo2.reset((Long) null);
        new Thread() {
            @Override
            public void run() {
                try {
                    CrashLogger.logMessage("*******************************************");
                    final ReportParams params = DataCollector.collectData(context, reportType, 10, "", stackTrace, message);
                    int processType = ProcessInfo.getProcessType(context);
                    // A process type other than 0 or 1 neither submits nor stores, but the finally
                    // block still releases the waiting caller.
                    switch (processType) {
                        case 0:
                            submitReport(params);
                            break;
                        case 1:
                            try {
                                // 把数据保存起来，等待将来上报
                                DataCollector.report(context, params);
                            } catch (Exception e) {
                                CrashHandler.reportException(e);
                            }
                            break;
                    }
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                } finally {
                    // Set in finally so the waiting caller is released whatever happens above.
                    reported = true;
                }
                super.run();
            }
        }.start();

        // 等待上报线程完成
        while (!reported) {
            try {
                // Polls every millisecond. An interrupt is reported and the loop keeps waiting, so
                // only the reported flag ends it.
                Thread.sleep(1);
            } catch (InterruptedException e) {
                CrashHandler.reportException(e);
            }
        }
    }

    // 向后台发送
    private void submitReport(ReportParams reportParams) {
        StartRecord eRecord = new StartRecord();
        StartRecordStore sreStore = new StartRecordStore(context);
        StartRecord sreRecord = sreStore.getLastRecord();

        // When offline, the parameters are stored and the flag is set before returning, so no
        // network call is attempted.
        if (!NetworkUtils2.isNetworkConnected(context))
        {
            DataCollector.report(context, reportParams);
            CrashLogger.logInfo("CrashHandler", "Current network is disconnected or disabled");
            reported = true;
            return;
        }

        // The payload type is parsed from a string; a non-numeric value throws
        // NumberFormatException, which is caught in the worker's run. Values other than 10 and 11
        // leave eRecord without a type or JSON.
        switch (Integer.valueOf(reportParams.getPayloadType())) {
            case 10:
                eRecord.setType("submit");
                eRecord.setJson(DataCollector.buildFullPayload(reportParams));
                break;
            case 11:
                eRecord.setType("exception");
                eRecord.setJson(DataCollector.buildPayload(reportParams));
                break;

        }

        try
        {
            JSONArray arrayPayload = new JSONArray();
            arrayPayload.put(eRecord.toJsonObject());
            // The last stored start record, if any, travels in the same array as the new record.
            if (null != sreRecord)
            {
                arrayPayload.put(sreRecord.toJsonObject());
            }
            DeviceInfo2.reset((Long) null);
            int pid = ProcessInfo.getProcessId(context);
            // The JSON array string is converted to platform-default bytes, then Base64 with
            // DEFAULT flags (which inserts line breaks), then URL-encoded.
            String payload = URLEncoder.encode(Base64.encodeToString(arrayPayload.toString().getBytes(), Base64.DEFAULT));

            String json = HttpHandler.postRequest(
                    NetworkUtils2.getReportUrl("/cpi/crashlog"), payload, 30000);
            if (TextUtils.isEmpty(json)) {
                DataCollector.report(context, reportParams);
                return;
            }
            JSONObject compiledResult = new JSONObject(json);
            // A missing "ret" key throws JSONException, which is handled below by storing the
            // parameters. Only ret 0 avoids the store.
            int ret = compiledResult.getInt("ret");
            switch (ret) {
                case 0:
                    break;
                default:
                    DataCollector.report(context, reportParams);
                    break;
            }

            // The start record is deleted whenever a response parsed, even when ret was non-zero.
            if (null != sreRecord) {
                sreStore.deleteRecord(-1);
            }
        } catch (JSONException e)
        {
            DataCollector.report(context, reportParams);
            CrashHandler.reportException(e);
        }
        finally
        {
            reported = true;
        }
    }

    /**
     * The exception's stack trace is sent under the key "et" with the tag "sdkcatch" and a
     * 30-second timeout. If building the JSON fails, the failure is only logged.
     */
    public static void reportException(Exception exception)
    {
        try
        {
            JSONObject json = new JSONObject();
            String et = StackTraces.stackTraceToString(exception);
            json.put("et", et);
            String message = json.toString();
            HttpHandler.post(NetworkUtils2.getReportUrl("/cpi/crash"),
                    message, "sdkcatch",
                    30000);
        } catch (JSONException e) {
            CrashLogger.logError("CrashHandler", "Exception: " + e.toString());
            return;
        }
    }
}
