/*
 * Static helpers that send a tagged message to the platform log at verbose, debug, info or error
 * level.
 */
package unnamed;

import android.util.Log;

/** Log wrapper; a null message is logged as "null". */
public class AppLog {

    public static void log(String tag, String msg) {
        // log writes at verbose level, the lowest of the four.
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
