/*
 * Reports coarse device state as small integer codes. getNetworkType logs the active network's
 * details and maps it to a code. getRootState checks two fixed su paths once and keeps the answer
 * in a static field that later calls share.
 */
package unnamed;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;

public class DeviceStateUtil {
    static String LOG_TAG = "SdkInvoker";
    /**
     * -1 means not yet checked. getRootState replaces it with 0 or 1 and from then on returns the
     * stored value without touching the file system.
     */
    public static int cachedRootState = -1;

    public static int getNetworkType(Activity activity) {
        NetworkInfo networkInfo = ((ConnectivityManager)activity.getSystemService("connectivity")).getActiveNetworkInfo();
        if(networkInfo != null) {
            Log.i(LOG_TAG, "Type :" + networkInfo.getType());
            Log.i(LOG_TAG, "NetwortType :" + networkInfo.getTypeName());
            Log.i(LOG_TAG, "SubtypeName :" + networkInfo.getSubtypeName());
            Log.i(LOG_TAG, "Details :" + networkInfo.getState().toString());
            Log.i(LOG_TAG, "ExtraInfo :" + networkInfo.getExtraInfo());
            Log.i(LOG_TAG, "Roaming :" + networkInfo.isRoaming());
            // availability is queried but does not change the returned type
            networkInfo.isAvailable();
            // Any connected type other than "mobile" yields 1, so "wifi" and unlisted types share
            // that code; no active network yields 3.
            int netType = 1;
            if("mobile".equalsIgnoreCase(networkInfo.getTypeName())) {
                netType = 2;
            } else if("wifi".equalsIgnoreCase(networkInfo.getTypeName())) {
                netType = 1;
            }

            return netType;
        } else {
            return 3;
        }
    }

    public static int getRootState(Activity activity) {
        Log.d(LOG_TAG, "getRootState file ");
        if(cachedRootState != -1) {
            return cachedRootState;
        } else {
            try {
                if(!(new File("/system/bin/su")).exists() && !(new File("/system/xbin/su")).exists()) {
                    cachedRootState = 0;
                    return 0;
                } else {
                    cachedRootState = 1;
                    return 1;
                }
            } catch (Exception e) {
                // If the check throws, the cache is still -1, so -1 is returned and the next call
                // tries again.
                return cachedRootState;
            }
        }
    }
}
