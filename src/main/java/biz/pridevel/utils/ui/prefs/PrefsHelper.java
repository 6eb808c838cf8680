package biz.pridevel.utils.ui.prefs;

import android.content.Context;

/**
 * String preferences of the sync library, kept in plain SharedPreferences of the given file.
 * A missing key reads as "".
 */
public final class PrefsHelper {

	private PrefsHelper() {
	}

	public static void setPref(String file, Context context, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getPref(String file, Context context, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void set(String file, Context context, String key, String value) {
		setPref(file, context, key, value);
	}

	public static String get(String file, Context context, String key) {
		return getPref(file, context, key);
	}

	// The stored path of the database file.
	public static String resolvePath(String file, Context context, String key) {
		return getPref(file, context, key);
	}
}
