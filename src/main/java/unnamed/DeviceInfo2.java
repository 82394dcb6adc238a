package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device and app figures for the crash reports: permissions, versions, the top activity, disk,
 * memory and CPU figures (byte counts as decimal text), other threads and the recent log.
 */
public class DeviceInfo2 {
	/**
	 * Both marks are set at class load, so getCpuRate before any reset measures from then.
	 */
	private static long cpuMark = android.os.Process.getElapsedCpuTime();
	private static long timeMark = SystemClock.elapsedRealtime();

	public static boolean hasPermission(Context context, String permission) {
		return context.getPackageManager().checkPermission(permission, context.getPackageName())
				== PackageManager.PERMISSION_GRANTED;
	}

	/** Marks the start of this run; null means now. */
	public static void setStartTime(Long time) {
		npc.sdk.crasher.GlobalValue.startTime = time != null ? time : System.currentTimeMillis();
	}

	/** Starts a new CPU sample at the given elapsed-realtime millis; null means now. */
	public static void reset(Long time) {
		cpuMark = android.os.Process.getElapsedCpuTime();
		// time must be on the elapsedRealtime scale, not wall-clock time, or the span in
		// getCpuRate is off.
		timeMark = time != null ? time : SystemClock.elapsedRealtime();
	}

	/** This process's share of one CPU since the last reset, as a fraction. */
	public static String getCpuRate() {
		long wall = SystemClock.elapsedRealtime() - timeMark;
		long cpu = android.os.Process.getElapsedCpuTime() - cpuMark;
		// Both values are milliseconds. For example, 500 CPU over 1000 wall gives "0.5". Several
		// busy threads can push it above 1, and a zero span gives "0.0".
		return String.valueOf(wall > 0 ? (float) cpu / wall : 0f);
	}

	public static String getDeviceId(Context context) {
		// Can be null when the setting is absent.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static PackageInfo packageInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	}

	public static String getAppVersion(Context context) {
		try {
			return packageInfo(context).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package gives "" rather than an exception.
			return "";
		}
	}

	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(packageInfo(context).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The class name of the activity on top of the task stack (needs GET_TASKS), or "". */
	public static String getActivityName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for the top task only. Newer Android versions may list only the caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}

	private static String total(File dir) {
		// Byte count as decimal text, for example "1073741824" for 1 GiB.
		return String.valueOf(new StatFs(dir.getPath()).getTotalBytes());
	}

	private static String free(File dir) {
		return String.valueOf(new StatFs(dir.getPath()).getAvailableBytes());
	}

	public static String getTotalDisk() {
		return total(Environment.getDataDirectory());
	}

	public static String getFreeDisk() {
		return free(Environment.getDataDirectory());
	}

	public static String getTotalSdcard() {
		return total(Environment.getExternalStorageDirectory());
	}

	public static String getFreeSdcard() {
		return free(Environment.getExternalStorageDirectory());
	}

	/** Heap in use by this process. */
	public static String getMemory() {
		Runtime runtime = Runtime.getRuntime();
		// Used bytes are the allocated heap minus its free part. For example, 48 MiB allocated
		// with 16 MiB free gives "33554432".
		return String.valueOf(runtime.totalMemory() - runtime.freeMemory());
	}

	/** Storage and memory: asd/tsd the sdcard's free/total, assd/tssd the internal's, mem. */
	public static JSONObject getDeviceInfo(Context context) throws JSONException {
		JSONObject info = new JSONObject();
		info.put("asd", getFreeSdcard());
		info.put("tsd", getTotalSdcard());
		info.put("assd", getFreeDisk());
		info.put("tssd", getTotalDisk());
		info.put("mem", getMemory());
		return info;
	}

	/** The other live threads, one "name: stack" text each. */
	public static JSONArray collectArray() {
		JSONArray threads = new JSONArray();
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			// The calling thread is skipped; its stack is the reporting code itself.
			if (entry.getKey() == Thread.currentThread()) {
				continue;
			}
			StringBuilder text = new StringBuilder(entry.getKey().getName()).append(':');
			for (StackTraceElement element : entry.getValue()) {
				// Each frame is written in the layout of a Java stack trace.
				text.append("\n\tat ").append(element);
			}
			threads.put(text.toString());
		}
		return threads;
	}

	/** The recent log of the device (logcat), or "" where it cannot be read. */
	public static String collectText(Context context) {
		StringBuilder log = new StringBuilder();
		try {
			// -d dumps the log and exits, and -t 200 keeps the last 200 lines. Without -d the read
			// loop would not end.
			java.lang.Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-t", "200"});
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			for (String line; (line = reader.readLine()) != null; ) {
				log.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			// On a read failure, any lines already read are dropped and "" is returned.
			return "";
		}
		return log.toString();
	}
}
