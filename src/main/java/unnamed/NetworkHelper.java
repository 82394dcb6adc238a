package unnamed;

import android.content.Context;

/**
 * Network helper bound to the app context.
 */
public class NetworkHelper {
    private final Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }
}
