/* Stand-in for the ad SDK (not rebuilt here): the host an ad's navigations are reported to. */
package unnamed;

public interface NavigationHost {
    Settings getSettings();

    void reportNavigation(String url, Object extras, int type);

    class Settings {
        public boolean enabled;
    }
}
