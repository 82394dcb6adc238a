package unnamed;

import android.util.Log;

/** Logs an exception caught inside the crash SDK and its stores. */
public class CrashLog {

	public static void logError(Throwable e) {
		// Logs the full stack trace at error level; the exception is not rethrown.
		Log.e("CrashLog", Log.getStackTraceString(e));
	}
}
