/*
 * Sets the default Locale and the configuration of a context's resources to a language code read
 * from the default shared preferences. The Activity overload can also apply it to the application
 * context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Applies the language stored under a preference key; an empty or missing value puts the
 * device language back.
 */
public class LocaleHelper {

    public static void setLocale(Context context, String key) {
        // The application calls this before PrefsUtil has a context.
        String language = PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        // Resources.getSystem() still holds the device language after the app has changed its own,
        // so it is used to undo an override.
        Locale locale = TextUtils.isEmpty(language)
                ? Resources.getSystem().getConfiguration().locale : new Locale(language);
        // This also changes formatting for the whole process, not just resource lookup.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // The configuration is copied so the resources keep their current one until
        // updateConfiguration applies the change.
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /** With app true the application's resources get the language too. */
    public static void setLocale(Activity activity, String key, boolean app) {
        // The activity's resources are updated first, then the application's.
        setLocale(activity, key);
        if (app)
            setLocale(activity.getApplicationContext(), key);
    }
}
