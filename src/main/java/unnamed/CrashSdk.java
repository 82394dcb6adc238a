/*
 * Configures crash reporting. The report URL is set from the app key when one is given, logging is
 * toggled, and the user and device ids, application context and launch arguments are stored in the
 * GlobalValue singleton before CrashReporter is initialised with the application context.
 */
package unnamed;

import android.content.Context;

import npc.sdk.crasher.GlobalValue;

public class CrashSdk {


    public static void init(Context context, String user_id, String device_id,String appkey,boolean is_log_enable, String[] args) {
        if (appkey != null) {
            NetworkUtils2.setReportUrl(appkey);
        }
        CrashLogger.setEnabled(is_log_enable);
        applyGlobalValues(context.getApplicationContext(), user_id, device_id, args);
    }

    private static void applyGlobalValues(Context context, String user_id, String device_id, String[] args)
    {
        GlobalValue.getInstance().userId = user_id;
        GlobalValue.getInstance().deviceId = device_id;
        GlobalValue.getInstance().context = context;

        GlobalValue.getInstance().setLaunchArgs(args);

        new CrashReporter().init(context);
    }

}
