/*
 * Advertises the device on the local network through Android network service discovery, builds QR
 * code bitmaps and reports basic device identity as JSON. Registration goes through
 * registerIfSupported, which checks the platform level and the application's login settings before
 * advertiseService registers a TCP service and records its listener in a shared map keyed by the
 * caller's string. The same key is later passed to stopService, which looks the listener up,
 * unregisters it and drops it from the map. The listener callbacks call stopService themselves
 * when registration fails or the registered name comes back changed.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHelper {
    /**
     * Holds one listener per advertised key. A key present here means a registration was requested
     * and not yet stopped, and advertiseService skips keys already present.
     */
    private static HashMap<String, NsdManager.RegistrationListener> registrationListeners = new HashMap<>();

    public static String getDeviceInfo() {
        JSONObject json = new JSONObject();
        // A JSONException is swallowed, so the result holds whatever fields were added before it,
        // down to an empty object.
        try {
            json.put("device", Build.DEVICE);
            json.put("model", Build.MODEL);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    public static boolean registerIfSupported(String str) {
        if (!isNsdSupported()) {
            return false;
        }
        return advertiseService(str);
    }

    public static boolean isNsdSupported() {
        // Needs API level 16, where NsdManager exists, and the Enabled login option in the
        // settings for the current application id. If either is missing, registration returns
        // false.
        return Build.VERSION.SDK_INT >= 16 && AppSettingsManager.getSettings(SdkConfig.getApplicationId()).getLoginOptions().contains(LoginOption.Enabled);
    }

    public static Bitmap createQrCode(String str) {
        Map enumMap = new EnumMap<>(EncodeHintType.class);
        // A margin of 2 modules keeps a quiet border around the code inside the 200 by 200 matrix.
        enumMap.put(EncodeHintType.MARGIN, 2);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 200, 200, enumMap);
            int height = matrix.getHeight();
            int width = matrix.getWidth();
            int[] pixels = new int[(height * width)];
            for (int i = 0; i < height; i++) {
                // Pixels are stored row by row, so module (x=3, y=2) lands at 2*200+3 = 403 for a
                // matrix 200 wide.
                int i2 = i * width;
                for (int i3 = 0; i3 < width; i3++) {
                    // Set modules become opaque black, and -1 is 0xFFFFFFFF, opaque white.
                    pixels[i2 + i3] = matrix.get(i3, i) ? 0xFF000000 : -1;
                }
            }
            Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            createBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return createBitmap;
        } catch (WriterException e) {
            // Returns null when the encoder cannot encode the text, so callers must check the
            // result.
            return null;
        }
    }

    public static void stopService(String str) {
        unregisterService(str);
    }

    @TargetApi(16)
    private static boolean advertiseService(final String str) {
        if (!registrationListeners.containsKey(str)) {
            // With SDK version 4.5.0 and key abc the name is _android-4|5|0_abc, because the first
            // field is empty.
            final String serviceName = String.format("%s_%s_%s", "", String.format("%s-%s", "android", SdkConfig.getSdkVersion().replace('.', '|')), str);
            NsdServiceInfo nsdServiceInfo = new NsdServiceInfo();
            nsdServiceInfo.setServiceType("_fb._tcp.");
            nsdServiceInfo.setServiceName(serviceName);
            nsdServiceInfo.setPort(80);
            // servicediscovery is the name of the NSD system service.
            NsdManager nsdManager = (NsdManager) SdkConfig.getApplicationContext().getSystemService("servicediscovery");
            NsdManager.RegistrationListener registrationListener = new NsdManager.RegistrationListener() {
                @Override
                public final void onRegistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
                    DeviceHelper.stopService(str);
                }

                @Override
                public final void onUnregistrationFailed(NsdServiceInfo nsdServiceInfo, int i) {
                }

                @Override
                public final void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
                    // If the name the system registered differs from the requested one, the
                    // advertisement is withdrawn rather than left under another name.
                    if (!serviceName.equals(nsdServiceInfo.getServiceName())) {
                        DeviceHelper.stopService(str);
                    }
                }

                @Override
                public final void onServiceUnregistered(NsdServiceInfo nsdServiceInfo) {
                }
            };
            // The listener is stored before registration starts, so a callback that calls
            // stopService can find it in the map.
            registrationListeners.put(str, registrationListener);
            // Protocol 1 is DNS-SD.
            nsdManager.registerService(nsdServiceInfo, 1, registrationListener);
        }
        return true;
    }

    @TargetApi(16)
    private static void unregisterService(String str) {
        NsdManager.RegistrationListener registrationListener = registrationListeners.get(str);
        // Unknown keys are ignored, so stopping twice, or stopping a key that was never
        // registered, does nothing.
        if (registrationListener != null) {
            ((NsdManager) SdkConfig.getApplicationContext().getSystemService("servicediscovery")).unregisterService(registrationListener);
            registrationListeners.remove(str);
        }
    }
}
