/*
 * Shared strings and helpers for the editors and the wallpaper screens. The server URLs are built
 * once from SERVER_URL when the class loads, so changing the system property later has no effect.
 * Storage locations hang off StoragePaths.APP_DIR, and the enums' ordinals must line up with
 * resource arrays. The static helpers cover saving bitmaps, sharing, store links and formatting.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.widget.Toast;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * App-wide constants and helpers of the photo editor, the wallpaper screens and the dialogs.
 */
public class Constants {
    /**
     * Base of every content server URL. Set it with the system property videobb.server; by
     * default it is the content server on this machine.
     */
    public static final String SERVER_URL = System.getProperty("videobb.server", "http://localhost:8765/");
    /** List requests: the reply is a JSON array of {"id": path under FILE_PREFIX}. */
    public static final String API_URL = SERVER_URL + "list";
    /** Server ids are paths under this base. */
    public static final String FILE_PREFIX = SERVER_URL + "content/";
    /**
     * The prefix that turns a local path into a file URI string.
     */
    public static final String FILE_URI_PREFIX = "file://";
    /**
     * STICKER_URL_KEY and BACKGROUND_URL_KEY equal the first path segment of the sticker
     * categories and of CATEGORY_BACKGROUND below.
     */
    public static final String STICKER_URL_KEY = "Sticker";
    public static final String BACKGROUND_URL_KEY = "Background";

    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_SUBCATEGORY = "subcategory";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_VALUE = "value";
    /**
     * DEFAULT_CATEGORY is spelled the same as the folder DefaultUrls reads under FILE_PREFIX, so
     * the two must change together.
     */
    public static final String DEFAULT_CATEGORY = "Wallpaler";
    public static final String DEFAULT_SUBCATEGORY = "";

    /**
     * Category values are slash-separated paths, and the sticker groups share the "Sticker/"
     * parent, for example CATEGORY_HAT is "Sticker/Hat".
     */
    public static final String CATEGORY_BACKGROUND = "Background";
    public static final String CATEGORY_TEXT = "TextBound";
    public static final String CATEGORY_EFFECTS = "Sticker/Effects";
    public static final String CATEGORY_BABY_OTHER = "Sticker/BabyOther";
    public static final String CATEGORY_BABY_SCHOOL = "Sticker/BabySchool";
    public static final String CATEGORY_BABY_DISPLAY = "Sticker/BabyDisplay";
    public static final String CATEGORY_HAT = "Sticker/Hat";
    public static final String CATEGORY_HAIR = "Sticker/Hair";
    public static final String CATEGORY_GLASSES = "Sticker/Glasses";
    public static final String CATEGORY_BEARD = "Sticker/Beard";
    public static final String CATEGORY_VALENTINE = "Sticker/Valentine";
    public static final String CATEGORY_LOVE = "Sticker/Love";
    public static final String CATEGORY_LOVE_TEXT = "Sticker/LoveText";
    public static final String CATEGORY_FLOWER = "Sticker/Flower";
    public static final String CATEGORY_TROLL_FACE = "Sticker/TrollFace";
    public static final String CATEGORY_SMILEYS_O = "Sticker/SmileysO";
    public static final String CATEGORY_SMILEYS_B = "Sticker/SmileysB";
    public static final String CATEGORY_SMILEYS_C_O = "Sticker/SmileysCO";
    public static final String CATEGORY_SMILEYS_C_W = "Sticker/SmileysCW";
    public static final String CATEGORY_SNOWMAN = "Sticker/Snowman";
    public static final String CATEGORY_SMAXS_BALL = "Sticker/XmasBall";
    public static final String CATEGORY_XMAS_TREE = "Sticker/XmasTree";
    public static final String CATEGORY_XMAS_MAN = "Sticker/XmasMan";
    public static final String CATEGORY_ANIMAL = "Sticker/Animal";
    public static final String CATEGORY_PANDA = "Sticker/Panda";
    public static final String CATEGORY_VEHICLE = "Sticker/Vehicle";
    public static final String CATEGORY_MONSTER = "Sticker/Monster";
    public static final String CATEGORY_TREE = "Sticker/Tree";
    public static final String CATEGORY_CHIBI = "Sticker/Chibi";
    public static final String CATEGORY_HALLOWEN = "Sticker/Halloween";
    public static final String CATEGORY_TRACE = "Sticker/Trace";

    /** Preference keys. */
    public static final String PREF_FULLSCREEN = "pref_fullscreen";
    public static final String PREF_LANGUAGE = "pref_language";
    public static final String PREF_PRO = "pref_pro";
    public static final String PREF_BLUR_BACKGROUND = "pref_blur_background";
    /**
     * The same four properties (size, content or text, color and font) appear twice, one set for
     * text and one for caption, matching the two EditMode values.
     */
    public static final String KEY_TEXT_SIZE = "text_size";
    public static final String KEY_TEXT_CONTENT = "text_content";
    public static final String KEY_TEXT_COLOR = "text_color";
    public static final String KEY_TEXT_FONT = "text_font";
    public static final String KEY_CAPTION_SIZE = "caption_size";
    public static final String KEY_CAPTION_TEXT = "caption_text";
    public static final String KEY_CAPTION_COLOR = "caption_color";
    public static final String KEY_CAPTION_FONT = "caption_font";

    /** Intent extras. */
    public static final String EXTRA_ONLINE = "extra_online";
    public static final String EXTRA_FROM_SETTINGS = "extra_from_settings";
    /** The photo list to and from the photo editor. */
    public static final String VIDEO_ITEMS = "video_items";

    public static final String BORDER_THUMB_PREFIX = "thumb_border_";
    public static final String BORDER_PREFIX = "border_";
    public static final String CAMERA_FILE_NAME = "camera.jpg";
    public static final String EDITOR_PACKAGE = "com.weldelix.photoeditor.hd";

    /** Render file naming, see VideoBBEngine; every timeline segment ends with VIDEO_SUFFIX. */
    public static final String VIDEO_SUFFIX = PrefKeys.TEMP_VIDEO_SUFFIX;
    public static final String BASE_PREFIX = "video_";
    public static final String STAGE_ONE_PREFIX = "s1_";
    public static final String STAGE_TWO_PREFIX = "s2_";
    public static final String STAGE_THREE_PREFIX = "s3_";
    public static final String SEPARATOR = "/";

    /** Photo-editor groups, in the order of R.array.groups. */
    public enum GroupType {
        /**
         * Ordinals index R.array.groups, so adding or reordering constants must be matched in that
         * array.
         */
        BACKGROUND, FRAMES, TOOLS, STYLES, STICKER, OTHER
    }

    /**
     * Photo-editor tools. Frames start at ordinal 0, tools at 3, styles at 10, stickers at 14 and
     * others at 35, in the order of the R.array.tools_fnc_groups_* arrays. BACKGROUND (2) is the
     * background group's own tool and has no entry.
     */
    public enum ToolType {
        /**
         * Inserting or reordering here shifts every later ordinal. For example, a new tool before
         * TEXT would move TRACE from 38 to 39 and misalign every tools_fnc_groups_* lookup after
         * it.
         */
        BORDER, MORE_FRAMES, BACKGROUND,
        TEXT, CAPTION, PAINT_TOOL, BLUR, MARGIN, ADD_PHOTO, RATING,
        EFFECTS, BABYDISPLAY, BABYSCHOOL, BABYOTHER,
        HAT, HAIR, GLASSESS, BEARD, VALENTINE, LOVE, LOVE_TEXT, FLOWER, TROLL_FACE, SMILEYS_O,
        SMILEYS_B, SMILEYS_C_O, SMILEYS_C_W, SNOWMAN, SMAXS_BALL, XMAS_TREE, XMAS_MAN, ANIMAL,
        PANDA, VEHICLE, MONSTER,
        TREE, CHIBI, HALLOWEN, TRACE
    }

    /** What the text dialog edits. */
    public enum EditMode {
        TEXT, CAPTION
    }

    public static File getAppFolder() {
        // APP_DIR as a File; no folder is created.
        return new File(StoragePaths.APP_DIR);
    }

    /** Downloaded and saved wallpapers; the gallery half of the wallpaper screen lists them. */
    public static File getSaveDir() {
        // Only a path; neither this method nor getWallpaperDir creates the folder.
        return new File(StoragePaths.APP_DIR, "Wallpapers");
    }

    /** Holds the copy set as wallpaper, which the boot receiver applies again. */
    public static File getWallpaperDir() {
        return new File(StoragePaths.APP_DIR, "Wallpaper");
    }

    public static String getTimestamp() {
        // Milliseconds since the epoch as text, used to make output file names distinct.
        return String.valueOf(System.currentTimeMillis());
    }

    /** A new file name in the photos folder. */
    public static String getOutputPath(boolean temp) {
        // APP_DIR is joined straight to "Photos" with no separator added, so it must end with one
        // for the folder to land inside it. The name is "IMG_" plus the current timestamp.
        File dir = new File(StoragePaths.APP_DIR + "Photos");
        dir.mkdirs();
        return new File(dir, "IMG_" + getTimestamp() + ".jpg").getPath();
    }

    /**
     * Writes the bitmap as JPEG (PNG for a .png name) and returns whether it worked. With scan
     * true the media scanner is told about the file.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, File file, boolean scan) {
        // The parent folder is created first, so file must have a parent path.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The format follows the name's extension, case-sensitively: "a.PNG" is written as
            // JPEG.
            boolean png = file.getName().endsWith(".png");
            // Quality 95 matters only for JPEG, since PNG is lossless and ignores it.
            // try-with-resources closes the stream on every return path.
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out))
                return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The scan runs only after a successful write, so the media scanner is never told about a
        // failed file.
        if (scan)
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    public static void showNoNetwork(Activity activity) {
        Toast.makeText(activity, R.string.lost_connect, Toast.LENGTH_SHORT).show();
    }

    public static void shareImage(Activity activity, Uri uri) {
        // createChooser shows the share picker every time instead of going to a default app.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.videobb_share)));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, and
            // that turns into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the store app on the package, or its web page when no store app is installed. */
    public static void openMarket(Context context, String packageName) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the store.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // The fallback for when no app handles the market scheme: the web link from the string
            // resource with the package appended.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    context.getString(R.string.videobb_link_googleplay) + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static String formatDate(Context context, long time) {
        // The locale's date format and time format, joined by a space.
        return DateFormat.getDateFormat(context).format(time) + " "
                + DateFormat.getTimeFormat(context).format(time);
    }

    public static String formatSize(long size) {
        // Uses the application context, so callers need no context of their own; the units and
        // number style follow the device locale.
        return Formatter.formatShortFileSize(VideoBBApplication.getAppContext(), size);
    }
}
