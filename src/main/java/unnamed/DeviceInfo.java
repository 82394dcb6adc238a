/*
 * Gathers device and app details from an Activity: MAC address, Android ID, package and version
 * name, a build description string, screen size, brand, a root check and the WebView user agent.
 * The MAC address and user agent are stored in static fields after the first lookup, so later
 * calls return that first value without querying the system again. The root check looks for su
 * binaries at two fixed paths, runs a shell listing for each one that exists, and inspects the
 * permission flags in the output.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

// 获取设备信息
public class DeviceInfo {
    /**
     * Null until getMacAddress3 first runs; after that, every call returns this value.
     */
    private static String macAddress = null;
    private static String cachedDeviceId = null;
    private static String cachedAndroidId = null;
    /**
     * Public and static, so a value assigned anywhere makes getUserAgent return it without
     * building a WebView.
     */
    public static String userAgent;

    public static String getMacAddress3(Activity context) {
        if (macAddress != null) {
            return macAddress;
        }
        final WifiManager wifiMan = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        macAddress = wifiMan.getConnectionInfo().getMacAddress();
        return macAddress;
    }

    public static String getImei(Activity context) {
        String deviceId = "";
        return deviceId;
    }

    public static String getAndroidId(Activity activity) {
        if (DeviceInfo.cachedAndroidId != null) {
            return DeviceInfo.cachedAndroidId;
        }
        return Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName(Activity activity) {
        return activity.getPackageName();
    }

    public static String getVersionName(Activity context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getDeviceModel(Activity context) {
        // Joins brand, model, SDK level and release version with "||", always in that order.
        return Build.BRAND + "||" + Build.MODEL + "||" +
                Build.VERSION.SDK_INT + "||" + Build.VERSION.RELEASE;
    }

    public static String getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int ph = metrics.heightPixels;
        int pw = metrics.widthPixels;
        // Formatted as width*height in pixels, e.g. "1080*1920"; the values follow the current
        // orientation.
        return pw + "*" + ph;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static boolean isRooted() {
        // && binds tighter than ||, so each path counts only if the file exists and its listing
        // also passes checkSuFile.
        return new File("/system/bin/su").exists() && checkSuFile("/system/bin/su")
                || new File("/system/xbin/su").exists() && checkSuFile("/system/xbin/su");
    }

    public static String getUserAgent(Activity activity) {

        if (DeviceInfo.userAgent != null) {
            return DeviceInfo.userAgent;
        }

        // A throwaway WebView is built only to read its default user agent string, which is then
        // cached in userAgent.
        WebView webView = new WebView(activity);
        webView.layout(0, 0, 0, 0);
        WebSettings settings = webView.getSettings();
        DeviceInfo.userAgent = settings.getUserAgentString();
        return DeviceInfo.userAgent;
    }

    private static boolean checkSuFile(String path) {
        java.lang.Process process = null;
        try {
            // Runs ls -l on the path and reads only the first line of its output.
            process = Runtime.getRuntime().exec("ls -l " + path);
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String str = in.readLine();
            if (str != null && str.length() >= 4) {
                // Index 3 is the owner-execute slot of an ls permission string such as -rwsr-xr-x;
                // 's' (setuid) or 'x' counts as a match.
                char flag = str.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // Runs on every exit path, including the early return after a match, so the child
                // process is always destroyed.
                process.destroy();
            }
        }
        // Reached when the output is missing, shorter than four characters, shows neither flag, or
        // an IOException occurred.
        return false;
    }
}
