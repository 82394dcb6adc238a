/*
 * Reports whether the device is connected to a network, by asking DeviceUtils.
 */
package unnamed;

import android.content.Context;

public class NetworkUtil {
    public static boolean isOnline(Context context) {
        return DeviceUtils.isNetworkConnected(context);
    }
}
