/*
 * Every call fetches the default SharedPreferences of the application context afresh, so this
 * class keeps no state of its own. The get and put overloads are aliases, and Java chooses between
 * them by the type of the default or value. Writes use apply, which updates memory at once and
 * saves to disk in the background, so a read right after a put already sees the new value.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;

/**
 * The app's one preference store: the default SharedPreferences, which the settings screen
 * writes too. A missing key gives the default, 0 or "".
 */
public class PrefsUtil {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(VideoBBApplication.getAppContext());
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * Same as getString; get(key, 0) would pick the int overload below instead.
     */
    public static String get(String key, String def) {
        return getString(key, def);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int get(String key, int def) {
        return getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Wipes the whole default store, including what the settings screen keeps there.
     */
    public static void clear() {
        prefs().edit().clear().apply();
    }
}
