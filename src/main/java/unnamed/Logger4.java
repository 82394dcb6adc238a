package unnamed;

/** Logs an exception caught inside the second crash-report library and the utilities. */
public class Logger4 {

	/**
	 * Forwards the exception unchanged to CrashLog as an error.
	 */
	public static void logException(Throwable e) {
		CrashLog.logError(e);
	}
}
