/*
 * Saves and reads single string values, one private SharedPreferences file per prefsName.
 */
package unnamed;

import android.content.Context;

/**
 * One value in a named SharedPreferences file.
 */
public class PrefsStore {
	public static void save(Context context, String prefsName, String key, String value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String load(Context context, String prefsName, String key) {
		// Returns null when the key was never saved in that file.
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, null);
	}
}
