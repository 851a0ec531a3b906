/*
 * Each getProgress call rereads the whole log and computes a percentage from it. reset records the
 * log's modification time, so an old log from an earlier command reads as 0 until the file is
 * written again. Only the first Duration match and the last time= match count.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the progress of the running ffmpeg command from its log: the latest "time=" against the
 * first input's "Duration:", 100 once the log reports the output written.
 */
public class ProgressMonitor {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+\\.\\d+)");
    private final File log;
    private long resetStamp = -1;

    public ProgressMonitor(String path) {
        log = new File(path);
    }

    /**
     * Hours and minutes are parsed as integers and seconds with their fraction: 01:02:03.50 gives
     * 3600 + 120 + 3.5 = 3723.5.
     */
    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                + Double.parseDouble(m.group(3));
    }

    /** Percent done, 0 while there is no log or it has not changed since reset. */
    public int getProgress() {
        if (!log.exists() || log.lastModified() == resetStamp)
            return 0;
        String text;
        try (InputStream in = new FileInputStream(log)) {
            byte[] data = new byte[(int) log.length()];
            // The read's count bounds the text, and a -1 at end of file becomes 0, which gives an
            // empty string.
            text = new String(data, 0, Math.max(0, in.read(data)));
        } catch (IOException e) {
            return 0;
        }
        if (text.contains("muxing overhead"))
            return 100;
        Matcher duration = DURATION.matcher(text);
        if (!duration.find())
            return 0;
        double time = 0;
        // Each match overwrites the previous one, so the newest progress line wins.
        for (Matcher m = TIME.matcher(text); m.find(); )
            time = seconds(m);
        // For example, Duration 00:01:40.00 with a last time=00:00:25.00 gives 25 * 100 / 100 =
        // 25. The cap of 99 leaves 100 to the muxing line, and the 0.01 floor avoids dividing by a
        // zero duration.
        return (int) Math.min(99, time * 100 / Math.max(seconds(duration), 0.01));
    }

    /** Starts over: the log as it is now counts as nothing done. */
    public void reset() {
        resetStamp = log.lastModified();
    }
}
