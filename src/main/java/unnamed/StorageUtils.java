/*
 * Reports whether the app folder is usable, checking isDirectory first because mkdirs returns
 * false for a folder that already exists.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /** True when the app folder on external storage exists or can be made. */
    public static boolean isStorageAvailable(Context context) {
        File dir = new File(StoragePaths.APP_DIR);
        return dir.isDirectory() || dir.mkdirs();
    }
}
