/*
 * Robolectric tests that drive the settings screen, the about screen and the application object.
 * The fullscreen test follows one preference click through the stored flag, the restart of the
 * settings screen, the back intent to the launch screen with its extra, and the window flag that
 * screen then sets. The cache test gives a file in the image cache directory a chosen length and
 * checks that trimCache deletes it, and empties the memory cache, only when it is above 45 MiB.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.WindowManager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.VideoBBApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

import unnamed.Constants;
import unnamed.PrefsUtil;
import unnamed.StoragePaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, About and the app start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest {

    @Test
    public void settingsStoredAndFullscreenReachesNextScreen() {
        // setup() runs create, start and resume, so the preference screen is already built when it
        // is read.
        VideoBBSettingActivity s = Robolectric.buildActivity(VideoBBSettingActivity.class).setup().get();
        PreferenceScreen screen = s.getPreferenceScreen();
        // Position 0 of the screen's list is taken to be the fullscreen preference. The check
        // below reads it with false as the default, so a click that writes nothing fails.
        screen.onItemClick(null, null, 0, 0);
        assertTrue(PrefsUtil.getBoolean(Constants.PREF_FULLSCREEN, false));
        // A change restarts the settings screen.
        assertEquals(VideoBBSettingActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // Back must start the launch screen with EXTRA_FROM_SETTINGS set. That same intent then
        // builds the launch screen, so it sees the extra.
        s.onBackPressed();
        Intent back = shadowOf(s).getNextStartedActivity();
        assertEquals(VideoBBLauchScreenActivityVideoBB.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra(Constants.EXTRA_FROM_SETTINGS, false));
        VideoBBLauchScreenActivityVideoBB launch = Robolectric.buildActivity(VideoBBLauchScreenActivityVideoBB.class, back).setup().get();
        // A non-zero bitwise and means FLAG_FULLSCREEN is among the window's flags.
        assertTrue((launch.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void deviceLanguagePutsDeviceLocaleBack() {
        VideoBBSettingActivity s = Robolectric.buildActivity(VideoBBSettingActivity.class).setup().get();
        ListPreference language = (ListPreference) s.findPreference(Constants.PREF_LANGUAGE);
        // "fr" must reach the activity's resource configuration at once.
        language.setValue("fr");
        assertEquals("fr", s.getResources().getConfiguration().locale.getLanguage());
        // An empty value means the device language. The locale must fall back to this host's
        // English on the activity and on the application context, so both configurations have to
        // be reset.
        language.setValue("");
        assertEquals("en", s.getResources().getConfiguration().locale.getLanguage());
        assertEquals("en", s.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aboutShowsVersion() {
        VideoBBInfoActivityVideoBB info = Robolectric.buildActivity(VideoBBInfoActivityVideoBB.class).setup().get();
        String text = ((TextView) info.findViewById(R.id.about_content)).getText().toString();
        // The shown text is also the assertion message, so a failure prints what the screen
        // displayed.
        assertTrue(text, text.contains("Version 1.0"));
    }

    @Test
    public void appStartSetsUpImageLoaderAndTrimCacheEmptiesPast45Mb() throws Exception {
        // The loader is read statically, so it must exist from application start without any
        // activity.
        ImageLoader loader = VideoBBApplication.getImageLoader();
        assertNotNull(loader);
        // Clearing the disk cache first means the file written below is what decides the size
        // check.
        loader.getDiskCache().clear();
        File cached = new File(StoragePaths.IMAGE_CACHE_DIR, "big");
        cached.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // 45L << 20 is 47185920 bytes. The first pass sits exactly at the limit and must be kept;
        // the second is one byte over and must be removed.
        for (long size : new long[]{45L << 20, (45L << 20) + 1}) {
            try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) {
                f.setLength(size);
            }
            // The bitmap is put back on each pass, so the check below shows whether this trim
            // cleared the memory cache.
            loader.getMemoryCache().put("k_1x1", bitmap);
            VideoBBApplication.trimCache();
            // This is false for 47185920 and true for 47185921.
            boolean trimmed = size > 45L << 20;
            assertEquals(trimmed, !cached.exists());
            assertEquals(trimmed, loader.getMemoryCache().get("k_1x1") == null);
        }
    }

    @Test
    public void lowMemoryWithoutImageLoaderKeepsRunning() {
        // Storage was unavailable at start, so no loader was made.
        ReflectionHelpers.setStaticField(VideoBBApplication.class, "imageLoader", null);
        // There is no assertion, so the test fails only if onLowMemory throws while imageLoader is
        // null.
        RuntimeEnvironment.getApplication().onLowMemory();
    }
}
