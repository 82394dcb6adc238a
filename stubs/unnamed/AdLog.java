/* Stand-in for the ad SDK (not rebuilt here): its error log. */
package unnamed;

import android.util.Log;

public class AdLog {
    public static void e(String msg, Throwable e) {
        Log.e("Ads", msg, e);
    }
}
