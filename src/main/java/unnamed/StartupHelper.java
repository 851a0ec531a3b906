/*
 * Records its arguments in static fields shared by the whole process. setup keeps the enabled flag
 * and apply keeps the option, and each call overwrites the value left by the one before.
 */
package unnamed;

import android.app.Activity;

/** Holds the launch screen's startup state: set up on every launch, then given its option. */
public class StartupHelper {
    private static boolean enabled;
    private static StartupOption option;

    public static void setup(Activity activity, boolean enabled) {
        StartupHelper.enabled = enabled;
    }

    public static void apply(Activity activity, StartupOption option) {
        StartupHelper.option = option;
    }
}
