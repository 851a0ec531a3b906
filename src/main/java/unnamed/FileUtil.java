/*
 * Static file helpers for the temp folder, media checks, concat list files, EXIF rotation, and
 * copying bundled music from assets into StoragePaths.MUSIC_DIR.
 */
package unnamed;

import android.app.Activity;
import android.content.res.AssetManager;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File helpers of the editor and the render. */
public class FileUtil {

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteRecursively(File file) {
        // listFiles is null for a plain file or an unreadable folder, so those go straight to
        // delete.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
        // Runs after the children are gone, because File.delete fails on a non-empty folder.
        file.delete();
    }

    /** Empties a folder and keeps it. */
    public static void clearDirectory(File dir) {
        // A missing folder gives null, and nothing happens.
        File[] children = dir.listFiles();
        if (children != null)
            for (File child : children)
                deleteRecursively(child);
    }

    /** Empties the temp folder. */
    public static void cleanupTemp() {
        clearDirectory(new File(StoragePaths.tempDir));
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    public static String uniqueId() {
        // Two calls in the same millisecond return the same string.
        return String.valueOf(System.currentTimeMillis());
    }

    /** A file name starting with a dot is hidden. */
    public static boolean isHidden(String path) {
        return new File(path).getName().startsWith(".");
    }

    /** The file name of a path, extension included. */
    public static String getBaseName(String path) {
        return new File(path).getName();
    }

    /** A non-empty file in an MP4-family container (an "ftyp" box first). */
    public static boolean isValidMedia(String path) {
        byte[] head = new byte[8];
        try (InputStream in = new FileInputStream(path)) {
            // Bytes 4 to 7 must read "ftyp". A file shorter than eight bytes, or one that cannot
            // be opened, gives false.
            return in.read(head) == 8 && new String(head, 4, 4, "US-ASCII").equals("ftyp");
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes line repeats times, one per line. */
    public static void writeRepeatedLine(String listPath, String line, int repeats) {
        new File(listPath).getParentFile().mkdirs();
        // FileWriter without append replaces any earlier content. With line "file 'a.mp4'" and
        // repeats 3, the file holds that line three times, a list for buildAudioConcat.
        try (FileWriter writer = new FileWriter(listPath)) {
            for (int i = 0; i < repeats; i++)
                writer.write(line + "\n");
        } catch (IOException e) {
            // On failure the error is only printed, and the file may be partly written.
            e.printStackTrace();
        }
    }

    /** The EXIF rotation of an image in degrees, 0 when it has none. */
    public static float getRotation(String imagePath) {
        try {
            // A missing tag reads as NORMAL; flips and the transpose orientations also fall
            // through to 0. The three angles returned match those buildImageScale turns.
            switch (new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90f;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180f;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270f;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0f;
    }

    /** Copies the files of an asset folder into the music folder, keeping copies made before. */
    public static void copyAsset(Activity activity, String assetDir) {
        AssetManager assets = activity.getAssets();
        try {
            String[] names = assets.list(assetDir);
            new File(StoragePaths.MUSIC_DIR).mkdirs();
            for (String name : names) {
                File target = new File(StoragePaths.MUSIC_DIR, name);
                // A file already present is never overwritten, even if the asset has changed.
                if (target.exists())
                    continue;
                try (InputStream in = assets.open(assetDir + "/" + name);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1.
                    for (int n; (n = in.read(buffer)) != -1; )
                        out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // One failed asset ends the loop, so the files after it are not copied.
            e.printStackTrace();
        }
    }
}
