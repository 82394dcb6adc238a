/*
 * Stand-in for the sign-in SDK's app-settings fetcher (Facebook's FetchedAppSettingsManager): no
 * settings are fetched; an app has the login options it was given, none by default.
 */
package unnamed;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class AppSettingsManager {

    private static final Map<String, Settings> settings = new HashMap<>();

    public static Settings getSettings(String applicationId) {
        Settings found = settings.get(applicationId);
        return found != null ? found : new Settings(EnumSet.noneOf(LoginOption.class));
    }

    public static void putSettings(String applicationId, EnumSet<LoginOption> loginOptions) {
        settings.put(applicationId, new Settings(loginOptions));
    }

    public static class Settings {
        private final EnumSet<LoginOption> loginOptions;

        Settings(EnumSet<LoginOption> loginOptions) {
            this.loginOptions = loginOptions;
        }

        public EnumSet<LoginOption> getLoginOptions() {
            return loginOptions;
        }
    }
}
