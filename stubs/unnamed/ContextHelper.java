/* Stand-in for the ad SDK (not rebuilt here): holds the application context for the ad beans. */
package unnamed;

import android.content.Context;

public class ContextHelper {
    public final Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }
}
