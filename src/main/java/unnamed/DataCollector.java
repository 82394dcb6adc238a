/*
 * Gathers crash context into a ReportParams object and later turns it back into JSON request
 * bodies. collectData lazily creates the shared reporter and session objects held by GlobalValue,
 * copies device and memory figures into them, and stores them as strings in the params fields
 * along with URL-encoded text and a request list. report passes a finished params object to
 * CrashDatabase, and buildPayload or buildFullPayload parse those strings back into nested JSON.
 * Exceptions go to CrashHandler.reportException rather than being thrown.
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import npc.sdk.crasher.GlobalValue;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataCollector {
    public static void report(Context context, ReportParams params) {
        new CrashDatabase(context).insertCrash(params);
    }

    /**
     * Returns two objects: the app key under "une", then the shared manager's entries under
     * "list". Each call first inserts a new "tm" start-time entry at index 0 of
     * GlobalValue.manager, so that entry leads the list.
     */
    public static JSONArray buildRequestList() {
        JSONArray arr = null;
        try {
            arr = new JSONArray();
            arr.put(new JSONObject().put("une", GlobalValue.getInstance().appKey));
            GlobalValue.manager.add(0, new KeyValue("tm", String.valueOf(GlobalValue.startTime)));
            arr.put(new JSONObject().put("list", GlobalValue.manager.toJson()));
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
        return arr;
    }

    /**
     * Each setter here pairs with a getter in the payload builders; for example, the epoch seconds
     * go into packageName and are read back as the event time, so changing one side of this
     * mapping means changing the other too. On any exception, the partly filled result is
     * returned.
     */
    public static ReportParams collectData(Context context, int code, int type, String message, String detail, String extra) {
        long tt = System.currentTimeMillis();
        ReportParams result = new ReportParams();
        try {
            NetworkInfo2 ni = GlobalValue.getInstance().getReporter();
            ReportPayload payload = GlobalValue.getInstance().getSession();
            // Reporter and session are created on first use and then re-read from GlobalValue, so
            // later calls reuse the same shared objects.
            if (ni == null) {
                CrashReporter.initCrashInfo(context);
                ni = GlobalValue.getInstance().getReporter();
            }
            if (payload == null) {
                CrashReporter.initAppInfo(context);
                payload = GlobalValue.getInstance().getSession();
            }
            // Device figures are written into the shared session before it is serialized into
            // osVersion below.
            JSONObject deviceInfo = DeviceInfo2.getDeviceInfo(context);
            payload.setAvailSdcard(deviceInfo.get("asd") + "");
            payload.setAvailStorage(deviceInfo.get("assd") + "");
            payload.setTotalSdcard(deviceInfo.get("tsd") + "");
            payload.setTotalStorage(deviceInfo.get("tssd") + "");
            payload.setMemory(deviceInfo.get("mem") + "");
            payload.setCpuInfo(readCpuInfo());
            result.setAppVersion(String.valueOf(code));
            result.setPackageName(String.valueOf(System.currentTimeMillis()/1000));
            result.setOsName(String.valueOf(type));
            result.setModel("5.1");
            result.setOsVersion(payload.toJson().toString());
            result.setProduct(deviceInfo.toString());
            Runtime runtime = Runtime.getRuntime();
            // Heap headroom is the room the heap can still grow plus the free space inside it.
            // With max 64,000,000, total 40,000,000 and free 2,000,000, this gives 26,000,000,
            // which is above 3,200,000, so the full collections run.
            long freeMemory = (runtime.maxMemory() - runtime.totalMemory()) + runtime.freeMemory();
            CrashLogger.logInfo("CommonUtil", "freeMemory is : " + freeMemory);
            // Skip the heavier collections when little heap is left
            switch (type) {
                // Type 10 sets sdkVersion and totalStorage, type 11 sets only totalStorage, and
                // other types leave both untouched here.
                case 10:
                    if (freeMemory < 3200000) {
                        result.setSdkVersion(new JSONArray().toString());
                        result.setTotalStorage("");
                        break;
                    } else {
                        result.setSdkVersion(DeviceInfo2.collectArray().toString());
                        result.setTotalStorage(DeviceInfo2.collectText(context));
                        break;
                    }
                case 11:
                    if (freeMemory < 3200000) {
                        result.setTotalStorage("");
                        break;
                    } else {
                        result.setTotalStorage(DeviceInfo2.collectText(context));
                        break;
                    }
            }
            // CrashLogger receives result before the fields below are assigned.
            CrashLogger.reportCrash(context, code, type, message, detail, result);
            result.setVersionCode(ni.toJson().toString());
            result.setTotalSdcard(DeviceInfo2.getActivityName(context));
            // Detail and message are URL-encoded as UTF-8; the payload builders decode them with
            // the same charset.
            result.setAvailSdcard(URLEncoder.encode(detail, "utf-8"));
            result.setChannelId(URLEncoder.encode(message, "utf-8"));
            result.setAvailStorage(buildRequestList().toString());
            result.setCpuCount(0);
            result.setExtraInfo(extra);
            result.setMemory(ProcessInfo.getProcessName(context));
            CrashLogger.logInfo("CommonUtil", "数据采集耗时（毫秒） : " + (System.currentTimeMillis() - tt));
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
        return result;
    }

    /**
     * The session, network and request-list strings are parsed back into JSON, and the event
     * fields go into an EventLog serialized without its uuid. If a decode or parse throws, only
     * the keys put so far remain, so the result can be "{}".
     */
    public static String buildPayload(ReportParams reportParams) {
        JSONObject data = new JSONObject();
        try {
            EventLog log = new EventLog();
            log.setAction(reportParams.getTotalSdcard());
            log.setEventType(URLDecoder.decode(reportParams.getAvailSdcard(), "utf-8"));
            log.setLogContent(reportParams.getTotalStorage());
            log.setType(reportParams.getAppVersion());
            log.setCallStack(new JSONArray(reportParams.getAvailStorage()));
            log.setOtherInfo(new JSONArray(reportParams.getSdkVersion()));
            log.setTime(reportParams.getPackageName());
            log.setUuid(reportParams.getExtraInfo());
            log.setCount(reportParams.getSendCount());
            data.put("pro", reportParams.getModel());
            data.put("dei", new JSONObject(reportParams.getOsVersion()));
            data.put("record", new JSONObject());
            data.put("nwt", new JSONObject(reportParams.getVersionCode()));
            data.put("data", log.toJsonWithoutUuid());
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
        return data.toString();
    }

    /**
     * Uses the same layout as buildPayload, but the event also carries the decoded message from
     * channelId, has no uuid or other-info array, and is serialized with toJson.
     */
    public static String buildFullPayload(ReportParams reportParams) {
        JSONObject payload = new JSONObject();
        try {
            EventLog log = new EventLog();
            log.setAction(reportParams.getTotalSdcard());
            log.setEventType(URLDecoder.decode(reportParams.getAvailSdcard(), "utf-8"));
            log.setLogContent(reportParams.getTotalStorage());
            log.setType(reportParams.getAppVersion());
            log.setCallStack(new JSONArray(reportParams.getAvailStorage()));
            log.setMessage(URLDecoder.decode(reportParams.getChannelId(), "utf-8"));
            log.setTime(reportParams.getPackageName());
            log.setCount(reportParams.getSendCount());
            payload.put("pro", reportParams.getModel());
            payload.put("dei", new JSONObject(reportParams.getOsVersion()));
            payload.put("record", new JSONObject());
            payload.put("nwt", new JSONObject(reportParams.getVersionCode()));
            payload.put("data", log.toJson());
        } catch (Exception e) {
            CrashHandler.reportException(e);
        }
        return payload.toString();
    }

    /**
     * Joins the tokens after the first two on the first /proc/cpuinfo line, each followed by a
     * space; for example, "Processor : ARMv7 rev 1" gives "ARMv7 rev 1 ".
     */
    public static String readCpuInfo() {
        String[] Cpu = {"", ""};
        try {
            FileReader localFileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(localFileReader, 8192);
            String[] Array = bufferedReader.readLine().split("\\s+");
            int j = 2;
            while (j < Array.length) {
                Cpu[0] = new StringBuilder(String.valueOf(Cpu[0])).append(Array[j]).append(" ").toString();
                j++;
            }
            String[] Item = bufferedReader.readLine().split("\\s+");
            // Cpu[1] takes the second line's third token but is never returned.
            Cpu[1] = new StringBuilder(String.valueOf(Cpu[1])).append(Item[2]).toString();
            bufferedReader.close();
        } catch (IOException e) {
        }
        // After an IOException, this is "" or the text built so far; only IOException is caught
        // here.
        return Cpu[0];
    }
}
