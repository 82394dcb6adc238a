/*
 * Gathers carrier and network facts, and device and app facts, from the Android context and build
 * constants. Each set goes into its own payload object, which is stored on the shared GlobalValue
 * singleton. Nothing is sent from here.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import panda0.natalia.crasher.android.GlobalValue;

public class AgentInitializer {
    private static final String[] permissions = {
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.GET_TASKS",
    };

    public static void sendAppInfo(Context context) {
        CarrierInfo session = new CarrierInfo();
        session.setCarrier(DeviceUtils.getOperatorCode(context));
        // The value is whatever isNetworkConnected returns, turned into a string by concatenating
        // it with an empty string, not a named network type.
        session.setNetworkType("" + DeviceUtils.
                isNetworkConnected(context));
        GlobalValue.getInstance().setSession(session);
    }

    public static void sendDeviceInfo(Context context) {
        AppInfoPayload appInfo = new AppInfoPayload();
        appInfo.setDeviceId(DeviceInfo2.getDeviceId(context));
        appInfo.setAppVersion(DeviceInfo2.getAppVersion(context));
        appInfo.setOsName("1");
        appInfo.setPackageName(context.getPackageName());
        appInfo.setOsVersion(Build.VERSION.RELEASE);
        appInfo.setMobileType(Build.BRAND + "/" + Build.MODEL);
        appInfo.setProduct("5.1");
        appInfo.setSdkVersion("1.7.4");
        // The channel id comes from the singleton's deviceId field, while the device id above
        // comes from DeviceInfo2.
        appInfo.setChannelId(GlobalValue.getInstance().deviceId);

        GlobalValue.getInstance().setReporter(appInfo);
    }
}
