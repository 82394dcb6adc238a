/*
 * Read access to device, locale, OS, app, network and storage details, plus a settable locale. It
 * also offers a permission check that returns AVAILABLE, UNAVAILABLE or REQUESTABLE for reading or
 * writing storage. AppServices builds an AndroidPlatformInfo and calls initialize on it before
 * exposing it.
 */
package unnamed;

import java.util.Locale;

public interface PlatformInfo {

    enum Permission {
        READ_STORAGE,
        WRITE_STORAGE
    }

    enum Availability {
        AVAILABLE,
        UNAVAILABLE,
        REQUESTABLE
    }

    String getPackageName();

    Locale getLocale();

    void setLocale(Locale locale);

    String getLanguage();

    String getCountry();

    String getSdkVersion();

    String getOsVersion();

    String getAppVersion();

    String getSerial();

    String getScreenSize();

    String getDensity();

    String getDeviceModel();

    String getDeviceId();

    String getBuildId();

    String getTimeZone();

    String getNetworkType();

    String getCarrier();

    String getManufacturer();

    String getBrand();

    String getProduct();

    String getAndroidId();

    boolean isRooted();

    long getFreeBytes();

    StorageState getStorageState();

    Availability checkPermission(Permission perm);

    String getUserAgent();
}
