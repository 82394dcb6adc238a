/*
 * Stand-in for the ad SDK (not rebuilt here): its utilities. navigate keeps the URL a report
 * would have requested instead of requesting it; post runs a task on the main thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdUtils {
    /** The URLs passed to navigate, in order. */
    public static final List<String> navigated = new CopyOnWriteArrayList<>();

    public static void navigate(Context context, String userAgent, String url) {
        navigated.add(url);
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
