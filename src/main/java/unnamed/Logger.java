package unnamed;

import android.util.Log;

/**
 * The SDK log under the name its callers use; adds warnings and errors with a cause.
 */
public class Logger extends Logger2 {
    public static void warn(String tag, String msg) {
        // Concatenating with "" turns a null message into "null", so Log never receives a null
        // message.
        Log.w(tag, "" + msg);
    }

    /**
     * Same as above, with the throwable's stack trace appended to the warning.
     */
    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, "" + msg, t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, "" + msg, t);
    }
}
