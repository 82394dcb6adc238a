/*
 * Classifies the active network as mobile, Wi-Fi or unknown through ConnectivityManager, and logs
 * the network's details through Logger2 at info level.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static int lastNetworkType = -1;

    static String logTag = "SdkInvoker";

    public static String getNetworkType(Activity activity) {//判断网络类型
        ConnectivityManager manager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, which gives "network_unknown".
        if (networkInfo != null) {
            // These detail lines appear only when Logger2.logLevel is below 2, because info routes
            // through debug.
            Logger2.info(logTag, "Type :" + networkInfo.getType() );
            Logger2.info(logTag,"NetwortType :" + networkInfo.getTypeName());//取网络类型名称,如果有wifi则为wifi
            Logger2.info(logTag,"SubtypeName :" + networkInfo.getSubtypeName());//取子网络类型名称
            Logger2.info(logTag,"Details :" + networkInfo.getState().toString());
            Logger2.info(logTag,"ExtraInfo :" + networkInfo.getExtraInfo());//获取apn名称
            Logger2.info(logTag,"Roaming :" + networkInfo.isRoaming());//当前是否漫游中
            if (!networkInfo.isAvailable()) {
            }
            // Only the type name decides the result, and availability and state are ignored; any
            // type name other than "mobile" returns "network_wifi".
            if ("mobile".equalsIgnoreCase(networkInfo.getTypeName())) {//判断网络类型
                return "network_wwan";
            } else if ("wifi".equalsIgnoreCase(networkInfo.getTypeName())) {
                return "network_wifi";
            } else {
                return "network_wifi";
            }
        }
        return "network_unknown";
    }
}
