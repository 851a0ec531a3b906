/*
 * Builds every storage location from one root that is fixed when the class loads. Asset folders
 * each nest a thumbs/ folder, and a render's cache, frames, stage1 and stage3 folders all sit
 * inside .work/, with the ffmpeg log in .temp/. Nothing here creates folders; callers make them,
 * as EngineTest's setUp does.
 */
package unnamed;

import android.os.Environment;

/**
 * Folders and files the app works in, all under one app folder on external storage. Folder paths
 * used as dir + name end with a separator.
 */
public class StoragePaths {
    public static final String LOG_TAG = "VideoBB";

    /**
     * Read once during class initialisation; it ends with a separator, so every child path is a
     * plain concatenation.
     */
    public static final String APP_DIR = Environment.getExternalStorageDirectory() + "/MusicVideo/";
    public static final String IMAGE_CACHE_DIR = APP_DIR + ".cache/images";
    /** Made videos; the gallery lists and shows this folder. */
    public static final String outputDir = APP_DIR + "Videos/";
    /**
     * Another name for outputDir, holding the same string.
     */
    public static final String VIDEO_DIRECTORY = outputDir;
    public static final String MUSIC_DIR = APP_DIR + "Music/";
    /**
     * A relative name with no root or separator, unlike every path above it.
     */
    public static final String MUSIC_ASSET_DIR = "music";

    public static final String effectDir = APP_DIR + "Effects/";
    public static final String effectThumbDir = effectDir + "thumbs/";
    public static final String frameOverlayDir = APP_DIR + "Frames/";
    public static final String frameOverlayThumbDir = frameOverlayDir + "thumbs/";
    public static final String filterDir = APP_DIR + "Filters/";
    public static final String filterThumbDir = filterDir + "thumbs/";
    public static final String themeDir = APP_DIR + "Themes/";
    public static final String themeThumbDir = themeDir + "thumbs/";

    public static final String STICKER_DIR = APP_DIR + "Stickers/";
    public static final String STICKER_THUMB_DIR = STICKER_DIR + "thumbs/";
    public static final String BACKGROUND_DIR = APP_DIR + "Backgrounds/";
    public static final String BACKGROUND_THUMB_DIR = BACKGROUND_DIR + "thumbs/";

    /** Work folder of a render; segments are written here and concatenated from here. */
    public static final String workDir = APP_DIR + ".work/";
    public static final String cacheDir = workDir + "cache/";
    public static final String framesDir = workDir + "frames/";
    public static final String stageOneDir = workDir + "stage1/";
    /**
     * The work root itself, not a subfolder, so segments written here sit beside stage1/, stage3/,
     * cache/ and frames/, and deleting workDir removes them all.
     */
    public static final String stageTwoDir = workDir;
    public static final String stageThreeDir = workDir + "stage3/";
    public static final String tempDir = APP_DIR + ".temp/";
    /**
     * Same string as tempDir.
     */
    public static final String tempFolder = tempDir;

    /** Log of the running ffmpeg command, read back for the progress. */
    public static String progressFilePath() {
        // Built from tempDir on each call; the cancel test expects all of tempDir, this log
        // included, to be gone after cancel.
        return tempDir + "vk.log";
    }
}
