package unnamed;

import android.app.ActivityManager;
import android.content.Context;

/**
 * The current process as the crash SDK sees it, and its cap on stored reports and upload
 * attempts.
 */
public class ProcessInfo {
	/** At most this many crashes are kept, and a stored row is tried this many times. */
	private static final int MAX_COUNT = 10;

	public static int getProcessId(Context context) {
		return android.os.Process.myPid();
	}

	/** The name of this process; the application's default process name when none is listed. */
	public static String getProcessName(Context context) {
		// Searches the running processes for this pid; if the list or the service is missing, the
		// application's process name is used.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null && am.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
				if (info.pid == android.os.Process.myPid()) {
					return info.processName;
				}
			}
		}
		return context.getApplicationInfo().processName;
	}

	/** 0 in the application's main process (report now), 1 in any other process (store only). */
	public static int getProcessType(Context context) {
		// The main process is named after the package, e.g. "com.example" versus
		// "com.example:remote" for another process.
		return context.getPackageName().equals(getProcessName(context)) ? 0 : 1;
	}

	public static int getMaxCount(Context context) {
		// The same cap always applies, whatever the context.
		return MAX_COUNT;
	}
}
