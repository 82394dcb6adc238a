/*
 * Answers PlatformInfo queries from the app Context, a KeyValueStore and platform services; the
 * SettingsStore2 is stored but not read here. Most values are read fresh on each call, while the
 * device id is created once by initialize and then read back from the store. Several getters
 * return another getter's value, such as getBrand giving getLanguage, so callers must go by the
 * documented value rather than the method name.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The device and app facts the SDK reports. Several getters are read under another name than
 * what they give; each says which value its callers use it for.
 */
public class AndroidPlatformInfo implements PlatformInfo {
    static final String SDK_VERSION = "7.0.0";
    /**
     * Store key for the generated device id, written by initialize and read by getBuildId.
     */
    static final String KEY_DEVICE_ID = "key_support_device_id";
    static final String KEY_PUSH_TOKEN = "pushToken";

    private final Context context;
    private final KeyValueStore store;
    private final SettingsStore2 settings;

    public AndroidPlatformInfo(Context context, KeyValueStore store, SettingsStore2 settings) {
        this.context = context;
        this.store = store;
        this.settings = settings;
    }

    /**
     * Gives the install its device id the first time.
     */
    public void initialize() {
        // A UUID is written only when nothing usable is stored, so the id survives across runs.
        // getBuildId gives the id only after this has run once.
        if (StringUtils.isEmpty(store.getString(KEY_DEVICE_ID))) {
            store.putString(KEY_DEVICE_ID, UUID.randomUUID().toString());
        }
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public Locale getLocale() {
        return context.getResources().getConfiguration().locale;
    }

    @Override
    public void setLocale(Locale locale) {
        // Changes the context's own resource configuration in place. getLanguage and getCountry
        // read Locale.getDefault, not this configuration.
        Configuration config = context.getResources().getConfiguration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The push token uploaded for the user.
     */
    @Override
    public String getOsVersion() {
        return store.getString(KEY_PUSH_TOKEN);
    }

    @Override
    public String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name yields null, and getTimeZone passes that null on.
            return null;
        }
    }

    /**
     * The OS version ("os" in analytics).
     */
    @Override
    public String getSerial() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The Android id ("and_id" in analytics).
     */
    @Override
    public String getScreenSize() {
        return getAndroidId();
    }

    @Override
    public String getDensity() {
        // Density in dpi as text, e.g. "480".
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * The country code ("cc" in analytics).
     */
    @Override
    public String getDeviceModel() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back to the default locale's country when there is no telephony service or the SIM
        // reports no country, as on a device without a SIM.
        String country = telephony == null ? null : telephony.getSimCountryIso();
        return StringUtils.isEmpty(country) ? getCountry() : country;
    }

    /**
     * The SDK version ("v" in analytics).
     */
    @Override
    public String getDeviceId() {
        return SDK_VERSION;
    }

    /**
     * The install's device id ("did").
     */
    @Override
    public String getBuildId() {
        return store.getString(KEY_DEVICE_ID);
    }

    /**
     * The app version ("av" in analytics).
     */
    @Override
    public String getTimeZone() {
        return getAppVersion();
    }

    @Override
    public String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A null service or no active network gives "Unknown"; otherwise the platform's type name
        // is returned, e.g. "WIFI" or "MOBILE".
        return info == null ? "Unknown" : info.getTypeName();
    }

    @Override
    public String getCarrier() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when the device has no telephony service.
        return telephony == null ? null : telephony.getNetworkOperatorName();
    }

    @Override
    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The device language ("ln" in analytics).
     */
    @Override
    public String getBrand() {
        return getLanguage();
    }

    /**
     * The device model ("dm" in analytics).
     */
    @Override
    public String getProduct() {
        return Build.MODEL;
    }

    @Override
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public boolean isRooted() {
        // Only these two fixed su paths are checked.
        return new File("/system/xbin/su").exists() || new File("/system/bin/su").exists();
    }

    @Override
    public long getFreeBytes() {
        // Measures the partition holding internal files, not external storage.
        StatFs stat = new StatFs(context.getFilesDir().getPath());
        return stat.getAvailableBytes();
    }

    @Override
    public StorageState getStorageState() {
        String state = Environment.getExternalStorageState();
        // Mounted maps to AVAILABLE, mounted read-only to READ_ONLY, and every other state, such
        // as removed or unmounted, to UNAVAILABLE.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return StorageState.AVAILABLE;
        }
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ? StorageState.READ_ONLY : StorageState.UNAVAILABLE;
    }

    @Override
    public Availability checkPermission(Permission perm) {
        // READ_STORAGE maps to the read permission; every other value, null included, checks the
        // write permission.
        String name = perm == Permission.READ_STORAGE ? android.Manifest.permission.READ_EXTERNAL_STORAGE
                : android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // A permission that is not granted is reported as REQUESTABLE; no other denied state is
        // returned.
        return context.checkCallingOrSelfPermission(name) == PackageManager.PERMISSION_GRANTED
                ? Availability.AVAILABLE : Availability.REQUESTABLE;
    }

    /**
     * The screen size ("rs" in analytics).
     */
    @Override
    public String getUserAgent() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Current pixel width then height, e.g. "1080x1920" in portrait, so the order swaps when
        // the screen rotates.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
