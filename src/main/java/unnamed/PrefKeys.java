/*
 * Gathers string constants that other code joins into file names, request parameters and ffmpeg
 * inputs, plus small static helpers that share no state. Render names are built by plain
 * concatenation: a segment is SEGMENT_NAME_PREFIX + index + TEMP_VIDEO_SUFFIX, giving
 * seg1_temp.mp4, and a photo frame is a frames folder + FRAME_SEPARATOR + number +
 * FRAME_EXTENSION, giving frames0/img1.png. writeResponse saves a downloaded body to disk, and
 * isInvalidFile then judges the saved file by its length alone.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.weldelix.videomaker.slideshow.MusicVideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * Constants and helpers of the slideshow editor and the render: server requests, file naming and
 * the preference keys the editor shares with other screens.
 */
public class PrefKeys {
    /**
     * Alias of Constants.PREF_FULLSCREEN, so both names read and write the same preference.
     */
    public static final String fullScreen = Constants.PREF_FULLSCREEN;
    public static final String fromProgress = "from_progress";
    /** The photo list to and from the photo editor, the key the editor reads. */
    public static final String EXTRA_IMAGE_URIS_KEY = Constants.VIDEO_ITEMS;

    public static final String FILE_PREFIX = "file://";
    public static final String ENDPOINT_URL = Constants.API_URL;
    /**
     * Parameter names for requests to ENDPOINT_URL; the three CATEGORY_ strings are the category
     * values defined here.
     */
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_CATEGORY = Constants.PARAM_CATEGORY;
    public static final String CATEGORY_EFFECT = "Effect";
    public static final String CATEGORY_FILTER = "Filter";
    public static final String CATEGORY_FRAME = "Frame";

    /** Output formats; FORMAT_MP4 is also the video file suffix, THUMB_EXTENSION its thumbnail's. */
    public static final String FORMAT_MP4 = ".mp4";
    public static final String FORMAT_MKV = ".mkv";
    public static final String FORMAT_AVI = ".avi";
    public static final String FORMAT_MOV = ".mov";
    public static final String FORMAT_3GP = ".3gp";
    public static final String THUMB_EXTENSION = ".png";

    public static final int DEFAULT_DIMENSION = 480;
    public static final String DEFAULT_BITRATE = "1843200";
    public static final String DEFAULT_FRAME_RATE = "30";

    /**
     * Joined to a base name: MERGED_NAME_BASE gives merged_temp.mp4, and seg + 1 gives
     * seg1_temp.mp4.
     */
    public static final String TEMP_VIDEO_SUFFIX = "_temp.mp4";
    public static final String COVER_IMAGE_NAME = "cover.png";
    public static final String MERGED_NAME_BASE = "merged";
    public static final String AUDIO_LIST_NAME = "audio_list.txt";
    /**
     * Prefixed to the music file's name for its repeated copy, for example loop_m.mp3 in
     * EngineTest.
     */
    public static final String LOOP_PREFIX = "loop_";
    /** Start of a concat-list line; the caller closes the quote after the path. */
    public static final String CONCAT_LINE_START = "file '";
    public static final String SEGMENT_NAME_PREFIX = "seg";
    public static final String FRAME_DIR_PREFIX = "frames";
    public static final String FRAME_SEPARATOR = "/img";
    public static final String FRAME_EXTENSION = ".png";

    /** Slideshow editor groups, in the order of R.array.video_groups. */
    public enum GroupType {
        ADD_MEDIA, DURATION, EXPORT, VIDEO_EFFECT, VIDEO_FILTER, VIDEO_FRAME, VIDEO_THEME, EDIT_IMAGE, MUSIC
    }

    /** The folder of made videos, the one the render writes to. */
    public static File getVideoFolder() {
        // Makes no folder, so callers must call mkdirs before writing, as GalleryTest's setUp
        // does.
        return new File(StoragePaths.outputDir);
    }

    /**
     * Wraps an ACTION_SEND for the uri in a chooser so the user picks the receiving app; the MIME
     * type comes from a string resource.
     */
    public static void shareVideo(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(activity.getString(R.string.mine_type_video));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.videobb_share)));
    }

    /**
     * Flag 0 asks for no extra package details; when NameNotFoundException is thrown the result is
     * an empty string.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True on API 14 and above; useStartDelay below draws the line at API 16.
     */
    public static boolean shouldAnimateBackground() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean useStartDelay() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** An empty file, such as an interrupted download, is invalid. */
    public static boolean isInvalidFile(File file) {
        // File.length is also 0 for a missing file, so a missing file counts as invalid too.
        return file.length() == 0;
    }

    /** Writes the body to path; false and no file left behind when the write fails. */
    public static boolean writeResponse(ResponseBody body, String path) {
        File file = new File(path);
        // Parents are made first so FileOutputStream can open a path in a new folder; if opening
        // still fails, the catch below handles it.
        file.getParentFile().mkdirs();
        // Both streams close on every exit before the catch runs, so the partial file is no longer
        // held open when it is deleted.
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies up to 8 KB per pass until read returns -1 at the end of the body.
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }
}
