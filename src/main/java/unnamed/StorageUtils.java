package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /** True when external storage is mounted and the app folder exists or can be made. */
    public static boolean isStorageAvailable(Context context) {
        File dir = new File(StoragePaths.APP_DIR);
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && (dir.isDirectory() || dir.mkdirs());
    }
}
