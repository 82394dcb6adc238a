/*
 * Wraps android.util.Log behind a static enabled switch and prints a multi-line crash report to
 * logcat. logCrash prints only when GlobalValue's debugMode is set. It splits msg into a reason
 * and a stack trace based on byHowWrong and appType, gathers disk, CPU and memory figures from
 * DeviceInfo2 and fields from the CrashRecord, and logs them under the SdkInvoker tag.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import panda0.natalia.crasher.android.GlobalValue;

public class SdkLog {
    /**
     * Every method here checks this switch. It starts true and nothing in this class changes it.
     */
    private static boolean enabled = true;

    public static void logInfo(String tag, String str) {
        if (enabled) {
            Log.i(tag, str);
        }
    }

    public static void logError(String tag, String str) {
        if (enabled) {
            Log.e(tag, str);
        }
    }

    public static void logSdkInfo(String str) {
        if (enabled) {
            Log.i("SdkInvoker", str);
        }
    }

    /**
     * byHowWrong 10 parses msg for appType 0 (Java) or 1 (NDK). byHowWrong 11 takes description as
     * the reason and labels appType 0, 3, 4 or 5. Any other combination leaves crash and reason
     * empty and msg unchanged.
     */
    public static void logCrash(Context context, int appType, int byHowWrong, String description, String msg, CrashRecord crashRecord) {
        if (!enabled){
            return;
        }

        // Every value is computed before the first Log.e call. A parsing failure, or a null
        // crashRecord, is therefore swallowed by the catch and prints nothing.
        try {
            String reason = "";
            String crash = "";
            String nativeInfo = "";
            if (GlobalValue.getInstance().debugMode) {
                switch (byHowWrong) {
                    case 10:
                        switch (appType) {
                            case 0:
                                crash = "Java crash";
                                // The first line becomes the reason, and the rest, starting at its
                                // newline, becomes the trace. For example, "E: boom\n at a" gives
                                // reason "E: boom" and msg "\n at a". With no newline, index is -1
                                // and substring throws.
                                int index = msg.indexOf("\n");
                                reason = msg.substring(0, index);
                                msg = msg.substring(index, msg.length());
                                break;

                            case 1:
                                crash = "NDK crash";
                                // skip the fixed-length prefixes of the first two lines
                                msg = msg.substring(15, msg.length());
                                int index2 = msg.indexOf("\n");
                                String info = msg.substring(0, index2);
                                msg = msg.substring(index2, msg.length());

                                // msg still starts with the newline left by the previous cut, so
                                // these 7 characters include it. The second line up to its newline
                                // is then appended to the reason.
                                msg = msg.substring(7, msg.length());
                                int index3 = msg.indexOf("\n");
                                info += "\n";
                                info += msg.substring(0, index3);
                                reason = info;

                                msg = msg.substring(index3, msg.length());

                                // Reads from the context stored on GlobalValue, not the context
                                // argument. The empty default means the UUIDinfo line is skipped
                                // later.
                                SharedPreferences preferences = GlobalValue.getInstance().context.getSharedPreferences("ReporterCrash", Context.MODE_PRIVATE);
                                nativeInfo = preferences.getString("uuidInfo", "");
                                break;
                        }
                        break;

                    case 11:
                        reason = description;
                        switch (appType) {
                            case 0:
                                crash = "user-handled exception";
                                break;

                            case 3:
                                crash = "Lua exception";
                                break;

                            case 4:
                                crash = "JavaScript exception";
                                break;

                            case 5:
                                crash = "C# exception";
                                break;
                        }
                        break;
                }

                String devideId = crashRecord.getTag();
                String sysVer = android.os.Build.VERSION.RELEASE;
                String appVer = crashRecord.getTime();
                String packageName = crashRecord.getDei();
                String activity = DeviceInfo2.getActivityName(context);
                String totalDiskSpace = DeviceInfo2.getTotalDisk();
                // Each size is parsed as a long, treated as bytes and divided by 1024*1024,
                // truncating to whole MB. For example, 3221225472 gives 3072. A non-numeric string
                // throws NumberFormatException.
                long tds = (Long.parseLong(totalDiskSpace)) / (1024 * 1024);
                totalDiskSpace = tds + "";

                String freeDiskSpace = DeviceInfo2.getFreeDisk();
                long fds = (Long.parseLong(freeDiskSpace)) / (1024 * 1024);
                freeDiskSpace = fds + "";

                String totalSDSpace = DeviceInfo2.getTotalSdcard();
                long sd = (Long.parseLong(totalSDSpace)) / (1024 * 1024);
                totalSDSpace = sd + "";

                String freeSDSpace = DeviceInfo2.getFreeSdcard();
                long fs = (Long.parseLong(freeSDSpace)) / (1024 * 1024);
                freeSDSpace = fs + "";


                // The rate is treated as a fraction and scaled by 100, so "0.25" prints as 25.0.
                float cpuUsage = Float.parseFloat(DeviceInfo2.getCpuRate()) * 100;
                String sCpuUsage = "" + cpuUsage;

                String totalMemory = DeviceInfo2.getMemory();
                long tm = (Long.parseLong(totalMemory)) / (1024 * 1024);
                totalMemory = tm + "";

                Log.e("SdkInvoker", "****************************************\n");
                Log.e("SdkInvoker", "A " + crash + " caught by TestinAgent, pkg=" + crashRecord.getDei() + " \n");
                Log.e("SdkInvoker", "----------------------------------------\n");
                Log.e("SdkInvoker", "reason: " + reason + " \n");
                Log.e("SdkInvoker", "----------------------------------------\n");
                Log.e("SdkInvoker", "stacktrace: \n" + msg);
                Log.e("SdkInvoker", "----------------------------------------\n");

                Log.e("SdkInvoker", "deviceinfo: \n" + "\tDevice: " + devideId
                        + "\n\tOS: " + sysVer
                        + "\n\tAppVersion: " + appVer
                        + "\n\tPackageName: " + packageName
                        + "\n\tActivity: " + activity
                        + "\n\tTotal Disk Space: " + totalDiskSpace + " MB ; Free Disk Space: " + freeDiskSpace + " MB "
                        + "\n\tTotal SD Space: " + totalSDSpace + " MB ; Free SD Space: " + freeSDSpace + " MB "
                        + "\n\tCPU Usage: " + sCpuUsage + " % "
                        + "\n\tMemory Usage: " + totalMemory + " MB"
                        + "\n\tUserinfo: " + GlobalValue.getInstance().appKey + " \n");

                if (!TextUtils.isEmpty(nativeInfo)) {
                    Log.e("SdkInvoker", "\tUUIDinfo: " + nativeInfo + "\n");
                }

                Log.e("SdkInvoker", "****************************************\n");
            }

        } catch (Exception e) {
        }
    }
}
