/*
 * Sets up the whole process. onCreate applies the preferred locale and stores the application
 * context. When storage is available, it also configures the shared Universal Image Loader with a
 * disk cache in the image cache directory, builds the default display options and starts
 * AppInitializer. Other classes reach these through the static getters, so getImageLoader and
 * getDisplayOptions return null if storage was unavailable at startup. trimCache depends on
 * cacheDir and imageLoader being set by onCreate, and uses cacheSizeBytes as its running total.
 */
package com.weldelix.videomaker.slideshow.MusicVideo;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.multidex.MultiDex;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

import unnamed.StoragePaths;
import unnamed.StorageUtils;
import unnamed.AppInitializer;
import unnamed.LocaleHelper;
import unnamed.Constants;

public class VideoBBApplication extends Application {
    private static ImageLoader imageLoader;
    static DisplayImageOptions displayOptions;
    private static Context appContext;
    private static boolean loadingFlag;
    private static File cacheDir;
    /**
     * Running byte total that accumulateSize adds to but never resets. trimCache zeroes it after
     * each check; calling accumulateSize on its own adds onto whatever total is left.
     */
    public static long cacheSizeBytes = 0;

    public static boolean getLoadingFlag() {
        return loadingFlag;
    }

    public static void setLoadingFlag(boolean loadingFlag) {
        VideoBBApplication.loadingFlag = loadingFlag;
    }

    /**
     * Recursively count the number of bytes under a {@link File}.
     */
    public static void accumulateSize(File fileOrDirectory) {
        // Anything that is not a regular file takes the else branch. listFiles returns null for
        // paths that are not readable directories, so those and empty directories add nothing.
        if (fileOrDirectory.isFile()) {
            cacheSizeBytes += fileOrDirectory.length();
        } else {
            File[] children = fileOrDirectory.listFiles();
            if (children == null || children.length == 0) {
                return;
            }
            for (File child : children) {
                accumulateSize(child);
            }
        }
    }

    /**
     * Clears the caches of {@link ImageLoader} when the cache directory grows too large.
     */
    public static void trimCache() {
        // Example: a 48 MB cache (50,331,648 bytes) is over the 47,185,920-byte limit, so the
        // memory and disk caches are both cleared; a 40 MB cache is left alone.
        if (cacheDir.exists()) {
            accumulateSize(cacheDir);
            if (cacheSizeBytes > 1024 * 1024 * 45) { // clear above 45MB
                imageLoader.clearMemoryCache();
                imageLoader.getDiscCache().clear();
            }
        }
        // Runs whether or not the directory exists, so the next call counts from zero.
        cacheSizeBytes = 0;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Applied again in onConfigurationChanged so Constants.PREF_LANGUAGE stays in effect after
        // configuration changes.
        LocaleHelper.setLocale(this, Constants.PREF_LANGUAGE);

        appContext = getApplicationContext();

        cacheDir = new File(StoragePaths.IMAGE_CACHE_DIR);

        // ini Image loader
        if (StorageUtils.isStorageAvailable(appContext)) {

            // Requests run on three low-priority threads, newest first, so rows just scrolled into
            // view load before older queued ones. Disk cache files are named by an MD5 hash of the
            // image URI.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                    .discCache(new UnlimitedDiskCache(cacheDir))
                    .threadPoolSize(3)
                    .threadPriority(Thread.MIN_PRIORITY + 2)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(2 * 1024 * 1024)) // 2MB of RAM
                    .memoryCacheSize(2 * 1024 * 1024)
                    .memoryCacheSizePercentage(13)
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileCount(100)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
            // init display options
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.videobb_uil_preload)
                    .showImageOnFail(R.drawable.videobb_uil_preload_eror)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            AppInitializer.getInstance().init(appContext);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.setLocale(this, Constants.PREF_LANGUAGE);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can load once the application
        // starts.
        MultiDex.install(base);
    }

    @Override
    public void onLowMemory() {
        // imageLoader stays null when storage was unavailable in onCreate.
        if (imageLoader != null) imageLoader.clearMemoryCache();
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
