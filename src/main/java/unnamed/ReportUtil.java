/*
 * Assembles crash reports. collectData fills a CrashRecord from global session state, device and
 * process info and the crash text, and sendData stores a record through CrashRecordStore.
 * buildPayload and buildEncodedPayload turn a stored record back into a JSON string. buildEnvelope
 * and buildSummaryList produce the surrounding JSON pieces from the GlobalValue singleton. Every
 * builder logs exceptions through Logger4 and returns whatever it had built so far instead of
 * throwing.
 */
package unnamed;

import android.content.Context;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panda0.natalia.crasher.android.GlobalValue;

public class ReportUtil {
    public static void sendData(Context context, CrashRecord record) {
        new CrashRecordStore(context).insertRecord(record);
    }

    /**
     * Every value is stored as a string, including "tm", which is the current time reduced to
     * whole seconds, so 12345 ms gives "12".
     */
    public static String buildEnvelope(String appCode) {
        JSONObject envelope = new JSONObject();
        try {
            GlobalValue g = GlobalValue.getInstance();
            envelope.put("ak", g.userId);
            envelope.put("ty", "0");
            envelope.put("pro", "5.1");
            envelope.put("tm", String.valueOf(System.currentTimeMillis() / 1000L));
            envelope.put("ac", appCode);
        } catch (JSONException e) {
            Logger4.logException(e);
        }
        return envelope.toString();
    }

    public static JSONArray buildSummaryList() {
        JSONArray summaryArray = null;
        try {
            summaryArray = new JSONArray();
            // The array holds two objects in order: one with "une" taken from appKey and one with
            // "list" taken from the manager's JSON.
            summaryArray.put(new JSONObject().put("une", GlobalValue.getInstance().appKey));

            KeyValue timeEntry = new KeyValue("tm", String.valueOf(GlobalValue.startTime));
            // Adds a "tm" entry holding startTime at index 0 of the shared manager before
            // serializing it. The entry stays in the manager after this method returns.
            GlobalValue.manager.add(0, timeEntry);
            summaryArray.put(new JSONObject().put("list", GlobalValue.manager.toJson()));
        } catch (Exception e) {
            Logger4.logException(e);
        }
        return summaryArray;
    }

    public static CrashRecord collectData(Context context, int crashType, int isAppCrash, String exceptionType, String stackTrace, String crashUuid) {
        long startTime = System.currentTimeMillis();
        CrashRecord record = new CrashRecord();
        try {
            CarrierInfo networkInfo = GlobalValue.getInstance().getSession();
            AppInfoPayload appInfo = GlobalValue.getInstance().getReporter();
            // A missing session or reporter is created on demand through AgentInitializer and then
            // read again from GlobalValue. If either is still null, a later toJson call throws and
            // the record is returned partly filled.
            if (networkInfo == null) {
                AgentInitializer.sendAppInfo(context);
                networkInfo = GlobalValue.getInstance().getSession();
            }
            if (appInfo == null) {
                AgentInitializer.sendDeviceInfo(context);
                appInfo = GlobalValue.getInstance().getReporter();
            }

            record.setType(String.valueOf(crashType));
            record.setTime(String.valueOf(System.currentTimeMillis() / 1000L));
            record.setTag(String.valueOf(isAppCrash));
            record.setPro("5.1");
            record.setDei(appInfo.toJson().toString());
            record.setMach(DeviceInfo2.getDeviceInfo(context).toString());

            Runtime runtime = Runtime.getRuntime();
            long totalMemory = runtime.totalMemory();
            long maxMemory = runtime.maxMemory();
            // freeBytes is the memory the heap can still use: the room left to grow up to
            // maxMemory plus the free part of the current heap. With max 64 MB, total 20 MB and
            // free 5 MB, it is 49 MB.
            long totalInfoBytes = maxMemory - totalMemory;
            long freeBytes = totalInfoBytes + runtime.freeMemory();
            SdkLog.logInfo("CommonUtil", "freeMemory is : " + freeBytes);

            // Value 10 sets both OS info and log, and 11 sets only the log. Below the fixed
            // free-memory threshold they get an empty JSON array and an empty string instead.
            // Other values set neither field.
            switch (isAppCrash) {
                case 10:
                    if (freeBytes < 3200000L) {
                        record.setOsInfo(new JSONArray().toString());
                        record.setLog("");
                    } else {
                        record.setOsInfo(DeviceInfo2.collectArray().toString());
                        record.setLog(DeviceInfo2.collectText(context));
                    }
                    break;
                case 11:
                    if (freeBytes < 3200000L) {
                        record.setLog("");
                    } else {
                        record.setLog(DeviceInfo2.collectText(context));
                    }
                    break;
            }

            SdkLog.logCrash(context, crashType, isAppCrash, exceptionType, stackTrace, record);
            record.setNwt(networkInfo.toJson().toString());
            record.setActivity(DeviceInfo2.getActivityName(context));
            // The stack trace goes into the exceptionType field and the exception type into msg,
            // both URL-encoded. The payload builders decode them when reading.
            record.setExceptionType(URLEncoder.encode(stackTrace, "utf-8"));
            record.setMsg(URLEncoder.encode(exceptionType, "utf-8"));
            record.setCscInfo(buildSummaryList().toString());
            record.setCrashedNum(0);
            record.setUuid(crashUuid);
            record.setCpun(ProcessInfo.getProcessName(context));

            long elapsedTime = System.currentTimeMillis() - startTime;
            SdkLog.logInfo("CommonUtil", "数据采集耗时（毫秒） : " + elapsedTime);
        } catch (Exception e) {
            Logger4.logException(e);
        }
        return record;
    }

    /**
     * Produces the upload JSON: "pro", plus "dei", "mach" and "nwt" parsed back from their stored
     * JSON strings, and "data" from the brief form of a CrashUploadPayload. Stored text that fails
     * to parse stops the remaining puts, so the keys after it are missing from the result.
     */
    public static String buildPayload(CrashRecord crashRecord) {
        JSONObject container = new JSONObject();
        try {
            CrashUploadPayload crashUploadPayload = new CrashUploadPayload();
            crashUploadPayload.setActivity(crashRecord.getActivity());
            String decodedExceptionType = URLDecoder.decode(crashRecord.getExceptionType(), "utf-8");
            crashUploadPayload.setExceptionType(decodedExceptionType);
            crashUploadPayload.setLog(crashRecord.getLog());
            crashUploadPayload.setType(crashRecord.getType());
            crashUploadPayload.setCscInfo(new JSONArray(crashRecord.getCscInfo()));
            crashUploadPayload.setOsInfo(new JSONArray(crashRecord.getOsInfo()));
            crashUploadPayload.setTime(crashRecord.getTime());
            crashUploadPayload.setCrashType(crashRecord.getCrashType());
            crashUploadPayload.setUuid(crashRecord.getUuid());

            container.put("pro", crashRecord.getPro());
            container.put("dei", new JSONObject(crashRecord.getDei()));
            container.put("mach", new JSONObject(crashRecord.getMach()));
            container.put("nwt", new JSONObject(crashRecord.getNwt()));
            container.put("data", crashUploadPayload.toBriefJson());
        } catch (Exception e) {
            Logger4.logException(e);
        }
        return container.toString();
    }

    /**
     * Differs from buildPayload in the payload fields. It decodes and adds the message, leaves out
     * OS info and crash type, and uses the full toJson form for "data".
     */
    public static String buildEncodedPayload(CrashRecord crashRecord) {
        JSONObject container = new JSONObject();
        try {
            CrashUploadPayload crashUploadPayload = new CrashUploadPayload();
            crashUploadPayload.setActivity(crashRecord.getActivity());
            String decodedExceptionType = URLDecoder.decode(crashRecord.getExceptionType(), "utf-8");
            crashUploadPayload.setExceptionType(decodedExceptionType);
            crashUploadPayload.setLog(crashRecord.getLog());
            crashUploadPayload.setType(crashRecord.getType());
            crashUploadPayload.setCscInfo(new JSONArray(crashRecord.getCscInfo()));
            crashUploadPayload.setMessage(URLDecoder.decode(crashRecord.getMsg(), "utf-8"));
            crashUploadPayload.setTime(crashRecord.getTime());
            crashUploadPayload.setUuid(crashRecord.getUuid());

            container.put("pro", crashRecord.getPro());
            container.put("dei", new JSONObject(crashRecord.getDei()));
            container.put("mach", new JSONObject(crashRecord.getMach()));
            container.put("nwt", new JSONObject(crashRecord.getNwt()));
            container.put("data", crashUploadPayload.toJson());
        } catch (Exception e) {
            Logger4.logException(e);
        }
        return container.toString();
    }
}
