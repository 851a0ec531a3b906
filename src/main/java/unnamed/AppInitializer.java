/*
 * A lazily built single instance whose init creates every working folder listed in StoragePaths.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/** Makes the app's folders once storage is known to be available. */
public class AppInitializer {
    private static AppInitializer instance;

    public static AppInitializer getInstance() {
        if (instance == null)
            instance = new AppInitializer();
        return instance;
    }

    /**
     * mkdirs also makes missing parents and leaves existing folders alone, so calling init again
     * is harmless.
     */
    public void init(Context context) {
        for (String dir : new String[]{StoragePaths.outputDir, StoragePaths.MUSIC_DIR, StoragePaths.tempDir,
                StoragePaths.effectThumbDir, StoragePaths.frameOverlayThumbDir, StoragePaths.filterThumbDir,
                StoragePaths.themeThumbDir, StoragePaths.STICKER_THUMB_DIR, StoragePaths.BACKGROUND_THUMB_DIR})
            new File(dir).mkdirs();
    }
}
