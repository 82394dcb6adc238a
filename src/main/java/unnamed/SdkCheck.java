package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * Version checks: true when both the device and the app's target are at least the given level.
 */
public class SdkCheck {

    public static boolean isAtLeast(Context context, int version) {
        // A null context checks only the device level.
        return Build.VERSION.SDK_INT >= version
                && (context == null || context.getApplicationInfo().targetSdkVersion >= version);
    }
}
