/*
 * Writes diagnostic messages to Logcat behind one static switch, enabled, which every method
 * checks first. When logging is on and GlobalValue reports debug mode, reportCrash splits the raw
 * stack trace into a reason and a main stack according to the crash type and tag. It then gathers
 * device figures from DeviceInfo2 and the ReportParams and prints a framed report under the
 * SdkInvoker tag. Any exception during that work is swallowed, so a failed report prints nothing
 * further and never propagates.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import npc.sdk.crasher.GlobalValue;

public class CrashLogger {
	/**
	 * Shared by all callers; setEnabled(false) silences every method, including reportCrash.
	 */
	private static boolean enabled = true;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void logInfo(String tag, String msg) {
		if (enabled) {
			Log.i(tag, msg);
		}
	}

	public static void logError(String tag, String msg) {
		if (enabled) {
			Log.e(tag, msg);
		}
	}

	public static void logMessage(String msg) {
		if (enabled) {
			Log.i("SdkInvoker", msg);
		}
	}

        public static void reportCrash(Context context, final int tag,
			final int type, String msg, String stacktrace,
			ReportParams crashInfo) {
		if (enabled) {
                    try{
                        String UUIDinfo = "";
                        // Reports are printed only in debug mode; otherwise the method does
                        // nothing even when enabled.
                        if(GlobalValue.getInstance().debugMode){
                        String mainStacktrace = stacktrace;
                        String whichCrash = "";
                        String reason = msg;
                        String activity;
                        String userinfo;
                        String rootStacktrace;
                        String AppVersion;
                        String pkg_name;
                        String totalDisk = "";
                        String freeDisk = "";
                        String totalsdcard = "";
                        String freesdcard = "";
                        String cpuUsage = "";
                        String memUsage = "";

                        // Type 10 with tag 0 or 1 rewrites reason and the main stack. Type 11 only
                        // picks a label and keeps msg and the stack as passed. Any other type, or
                        // an unknown tag under type 10, prints an empty reason.
                        switch(type) {
                        case 10:{
                        switch(tag) {
                        case 0:{
                        whichCrash="Java crash";
                        int i = 0;
                        // The first line becomes the reason, and the rest, starting with its
                        // newline, becomes the stack. For example,
                        // "java.lang.NullPointerException\n\tat a.b()" gives reason
                        // "java.lang.NullPointerException" and stack "\n\tat a.b()". A trace with
                        // no newline makes substring throw, and the outer catch then drops the
                        // whole report.
                        i = stacktrace.indexOf("\n");
                        reason = stacktrace.substring(0,  i);
                        mainStacktrace = stacktrace.substring(i, stacktrace.length());
                        break;}
                        case 1:{
                            whichCrash="NDK crash";
                            int i = 0;
                            // The reason is built from two lines. The first is the line left after
                            // a fixed 15-character prefix is cut, and the second is the line left
                            // after 7 more characters are cut from the remainder. The main stack
                            // is whatever follows that second line.
                            mainStacktrace=stacktrace.substring(15, stacktrace.length()); 	        //移除 signal：xxxx
                            //获得signal的reason
                            i=mainStacktrace.indexOf("\n");
                            rootStacktrace= mainStacktrace.substring(0, i); 				//取到native堆栈之间为止的字符串，含signal 的reason
                            mainStacktrace=mainStacktrace.substring(i, mainStacktrace.length());  	//main stack

                            //获得 native crash的root stacktrace
                            mainStacktrace=mainStacktrace.substring(7, mainStacktrace.length());    	//移除native stacktrace
                            i=mainStacktrace.indexOf("\n");
                            rootStacktrace=rootStacktrace+"\n"+mainStacktrace.substring(0, i); 		//root stack

                            //获得NDK崩溃主堆栈
                            mainStacktrace=mainStacktrace.substring(i, mainStacktrace.length());
                            reason =rootStacktrace;

                            // Only this native path reads uuidInfo, so the UUIDinfo line can
                            // appear for native crashes alone.
                            SharedPreferences mSharedPreferences = GlobalValue.getInstance().context.getSharedPreferences("ReporterCrash", Context.MODE_PRIVATE);
                            UUIDinfo = mSharedPreferences.getString("uuidInfo", "");
                            break;}
                        default:
                            reason = "";
                            break;
                        }
                            break;
                        }case 11:
                            switch(tag)
                            {
                            case 0:
                                whichCrash="user-handled exception";
                                break;
                            case 3:
                                whichCrash="Lua exception";
                                break;
                            case 4:
                                whichCrash="JavaScript exception";
                                break;
                            case 5:
                                whichCrash="C# exception";
                                break;
                            default:
                                break;
                            }
                            break;
                        default:
                            reason = "";
                            break;
                        }
                            AppVersion = crashInfo.getOsVersion();
                            pkg_name = crashInfo.getOsName();
                            String OS = android.os.Build.VERSION.RELEASE;
                            String product_version = crashInfo.getPackageName();
                            String tp_version = crashInfo.getOsVersion();
                            activity =  DeviceInfo2.getActivityName(context);
                            // Each DeviceInfo2 figure is parsed as a long and integer-divided by
                            // 1024*1024 before being labelled MB, so "2147483648" gives "2048". A
                            // non-numeric value throws NumberFormatException, which the outer
                            // catch swallows before anything is printed.
                            totalDisk =  ""+ Long.parseLong(DeviceInfo2.getTotalDisk())/(1024 * 1024);
                            freeDisk =  ""+ Long.parseLong(DeviceInfo2.getFreeDisk())/(1024 * 1024);
                            totalsdcard =  ""+ Long.parseLong(DeviceInfo2.getTotalSdcard())/(1024 * 1024);
                            freesdcard =  ""+ Long.parseLong(DeviceInfo2.getFreeSdcard())/(1024 * 1024);
                            // The CPU rate is scaled by 100 to give a percentage, so "0.25"
                            // becomes "25.0".
                            cpuUsage = ""+Float.parseFloat(DeviceInfo2.getCpuRate())*100;
                            memUsage = ""+Long.parseLong(DeviceInfo2.getMemory())/(1024 * 1024);
                            // The app key is what gets printed as the user info.
                            userinfo = GlobalValue.getInstance().appKey;

                            Log.e("SdkInvoker","****************************************\n");
                            Log.e("SdkInvoker","A "+whichCrash+" caught by "+"TestinAgent"+", pkg="+AppVersion+" \n" );
                            Log.e("SdkInvoker","----------------------------------------\n");
                            Log.e("SdkInvoker","reason: "+reason+" \n");
                            Log.e("SdkInvoker","----------------------------------------\n");
                            Log.e("SdkInvoker","stacktrace: \n"+mainStacktrace );
                            Log.e("SdkInvoker","----------------------------------------\n");
                            Log.e("SdkInvoker","deviceinfo: \n" + "\tDevice: "+pkg_name +"\n"+ "\tOS: "+OS + "\n"+ "\tAppVersion: "+product_version + "\n"+ "\tPackageName: "+tp_version + "\n" + "\tActivity: "+activity+ "\n"+ "\tTotal Disk Space: " + totalDisk + " MB "+ "; "+"Free Disk Space: " + freeDisk + " MB " + "\n" + "\tTotal SD Space: " + totalsdcard +" MB "+ "; "+ "Free SD Space: " + freesdcard + " MB " + "\n" +"\tCPU Usage: " + cpuUsage + " % "+  "\n" +"\tMemory Usage: " + memUsage +" MB"+ "\n"  + "\tUserinfo: "+userinfo + " \n" );
                            // The line appears only when the preferences held a non-empty value.
                            if(!TextUtils.isEmpty(UUIDinfo))
                            {
                                Log.e("SdkInvoker","\tUUIDinfo: "+UUIDinfo + "\n" );
                            }
                            Log.e("SdkInvoker","****************************************\n");
            }} catch (Exception e) {
			}
		}
	}
}
