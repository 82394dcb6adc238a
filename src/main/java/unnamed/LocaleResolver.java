/*
 * Resolves locales from the sdkLanguage string in a RequestQueue, and saves and restores a Locale
 * through the PlatformInfo taken from the ServiceProvider. restoreLocale caches the platform's
 * locale only if nothing is cached yet. persistLocale writes the cached locale back and clears the
 * cache. After one restore-persist pair, further persist calls do nothing until the next restore.
 */
package unnamed;

import java.util.Locale;

public class LocaleResolver {
    private RequestQueue settings;
    private PlatformInfo localeStorage;
    private Locale locale;

    public LocaleResolver(RequestQueue requestQueue, ServiceProvider serviceProvider) {
        this.settings = requestQueue;
        this.localeStorage = serviceProvider.getPlatformInfo();
    }

    public void restoreLocale() {
        if (locale == null) {
            locale = localeStorage.getLocale();
        }
    }

    public void persistLocale() {
        if (locale != null) {
            localeStorage.setLocale(locale);
            locale = null;
        }
    }

    /**
     * For example, en_US gives language en and country US, and en gives language only. An empty
     * value falls back to the JVM default. Only the first two underscore parts are used, so
     * en_US_POSIX loses POSIX.
     */
    public Locale getSdkLocale() {
        String langCode = settings.getString("sdkLanguage");
        if (StringUtils.isEmpty(langCode)) {
            return Locale.getDefault();
        } else {
            if (langCode.contains("_")) {
                String[] parts = langCode.split("_");
                return new Locale(parts[0], parts[1]);
            } else {
                return new Locale(langCode);
            }
        }
    }

    /**
     * Parses the same way as getSdkLocale, but returns null instead of the default, so callers can
     * tell an explicit setting from a fallback.
     */
    public Locale getSdkLocaleOrNull() {
        String langCode = settings.getString("sdkLanguage");
        if (StringUtils.isEmpty(langCode)) {
            return null;
        } else {
            if (langCode.contains("_")) {
                String[] parts = langCode.split("_");
                return new Locale(parts[0], parts[1]);
            } else {
                return new Locale(langCode);
            }
        }
    }

    /**
     * Anything StringUtils.isEmpty accepts becomes the empty string; any other value is returned
     * unchanged.
     */
    public String getSdkLanguage() {
        String langCode = settings.getString("sdkLanguage");
        return StringUtils.isEmpty(langCode) ? "" : langCode;
    }

    /**
     * Returns the Locale.toString form of the JVM default, such as en_US, regardless of the stored
     * sdkLanguage.
     */
    public String getSystemLocaleTag() {
        return Locale.getDefault().toString();
    }
}
