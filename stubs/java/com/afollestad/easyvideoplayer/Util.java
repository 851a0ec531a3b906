// Stand-in for the EasyVideoPlayer helper class Util.
package com.afollestad.easyvideoplayer;

public class Util {
    /** Formats ms as "mm:ss", with a leading "-" when negativePrefix is set: 75000 gives "01:15". */
    public static String getDurationString(long ms, boolean negativePrefix) {
        return String.format("%s%02d:%02d", negativePrefix ? "-" : "", ms / 60000, ms / 1000 % 60);
    }
}
