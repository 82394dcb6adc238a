/*
 * String-valued preferences addressed by key, with bulk clearing, key listing, prefix lookup and
 * one unkeyed float. AppServices backs it with a DefaultPreferenceStore over its shared
 * KeyValueStore.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

public interface PreferenceStore {
    void clearPrefs();

    String getPref(String key);

    Set<String> getKeys();

    void setPref(String key, String val);

    void removePref(String key);

    float getFloatPref();

    void setFloatPref(float pref);

    void removeKey(String key);

    void putPref(String key, String val);

    void putPrefTriple(String key, String val, String pref);

    String getPrefOr(String key, String of);

    Map<String, String> getAllPrefs(String prefix);
}
