/*
 * Robolectric tests drive the wallpaper browser and its image viewer from the outside, through
 * menus, list clicks, intents, preferences and files. ContentServer is started once on the
 * stubs/content folder before any test. Each test first empties the save and wallpaper folders, so
 * file counts start from zero. Helpers do four jobs: build the browser with the online extra,
 * reach its two child lists, tap entries of the viewer's context menu, and read the system
 * wallpaper from the shadow WallpaperManager. waitFor covers background work by idling the main
 * looper between polls, so results posted back to it get delivered.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import unnamed.Constants;
import unnamed.FragmentType;
import unnamed.PrefKey;
import unnamed.PrefsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallpaper browser, customize panel, image viewer and boot receiver. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class, before any activity is built, so every test shares the
        // one server.
        ContentServer.start(new File("stubs/content"));
    }

    @Before
    public void clean() {
        // Both folders are emptied and recreated before every test. A file saved by one test
        // therefore can't change a count in another: viewerSavesSharesAndSetsWallpaper expects
        // exactly one file in the save folder.
        for (File dir : new File[]{Constants.getSaveDir(), Constants.getWallpaperDir()}) {
            File[] files = dir.listFiles();
            // listFiles gives null when the folder does not exist yet, and the null check in the
            // loop condition then skips deleting, leaving mkdirs below to create it.
            for (int i = 0; files != null && i < files.length; i++)
                files[i].delete();
            // mkdirs returns false without error when the folder is already there, so calling it
            // on every run is harmless.
            dir.mkdirs();
        }
    }

    /**
     * Polls done up to 400 times with 25 ms sleeps, about 10 s at most. Each round idles the main
     * looper so callbacks posted by background work run. If done never turns true, the final
     * assertTrue fails the test.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle after the loop delivers a result that was posted during the last sleep
        // before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    /**
     * setup() takes the activity through create, start and resume, so its fragments and menu exist
     * on return. The online flag goes into EXTRA_ONLINE, and the tests below pass true for the
     * remote lists and false for the saved ones.
     */
    private static VideoBBWallpaperActivity wallpapers(boolean online) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBBWallpaperActivity.class);
        return Robolectric.buildActivity(VideoBBWallpaperActivity.class, intent.putExtra(Constants.EXTRA_ONLINE, online)).setup().get();
    }

    /** The small (0) or tall (1) list of the list fragment. */
    private static ListView list(VideoBBWallpaperActivity activity, int buddy) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(FragmentType.LIST_BUDDIES.toString());
        // The child at index buddy is cast to ListView, so indexes 0 and 1 must be the two lists
        // inside R.id.list_buddies.
        return (ListView) ((ViewGroup) f.getView().findViewById(R.id.list_buddies)).getChildAt(buddy);
    }

    /** Taps entry position of the viewer's context menu. */
    private static void menu(VideoBBViewImageActivityVideoBB viewer, int position) {
        // The menu item goes to the activity as an options selection. The dialog fragment is only
        // added on the idle that follows, which is why it is looked up by
        // ContextMenuDialogFragment.TAG after that.
        shadowOf(viewer).clickMenuItem(R.id.context_menu);
        shadowOf(Looper.getMainLooper()).idle();
        // position is the child index in the menu's view. The tests use 1 to save, 2 to share, 3
        // to edit, and 4 to delete a saved image or to set an online one as wallpaper.
        DialogFragment menu = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag(ContextMenuDialogFragment.TAG);
        ((ViewGroup) menu.getView()).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap wallpaper() {
        // Reads the FLAG_SYSTEM slot of the shadow. Null means nothing was set there, which the
        // viewer test checks right after saving.
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void remoteListsFillFromServerAndTapOpensViewer() throws Exception {
        VideoBBWallpaperActivity activity = wallpapers(true);
        final ListAdapter small = list(activity, 0).getAdapter();
        ListAdapter tall = list(activity, 1).getAdapter();
        // The adapters are taken before waiting and the same small adapter is polled, since the
        // lists fill after setup returns.
        waitFor(() -> small.getCount() > 0);
        String base = Constants.FILE_PREFIX + "Wallpaler/";
        assertEquals(base + "Original/wall_1.png", small.getItem(0));
        assertEquals(base + "Original/wall_3.png", small.getItem(1));
        assertEquals(base + "Default/small_1.png", small.getItem(2));
        // Position 4 repeats position 0, so the small list starts over at its first entry after
        // four items.
        assertEquals(small.getItem(0), small.getItem(4));
        assertEquals(base + "Original/wall_4.png", tall.getItem(1));
        assertEquals(base + "Default/tall_2.png", tall.getItem(3));

        // Position 5 on the tall list opens wall_4.png, the same URL as tall item 1 four positions
        // earlier.
        list(activity, 1).performItemClick(null, 5, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoBBViewImageActivityVideoBB.class.getName(), intent.getComponent().getClassName());
        assertEquals(base + "Original/wall_4.png", intent.getStringExtra("url"));
        // The default passed is false, so true here can only come from the extra the list set.
        assertTrue(intent.getBooleanExtra(Constants.EXTRA_ONLINE, false));
    }

    @Test
    public void savedListsOpenViewerThatDeletesImage() throws Exception {
        // A single empty file in the save folder is enough to fill the saved list. Its entry
        // carries FILE_URI_PREFIX, while the viewer intent below gets the bare absolute path.
        File saved = new File(Constants.getSaveDir(), "wallpaper_1.png");
        assertTrue(saved.createNewFile());
        VideoBBWallpaperActivity activity = wallpapers(false);
        assertEquals(Constants.FILE_URI_PREFIX + saved.getAbsolutePath(), list(activity, 0).getAdapter().getItem(0));

        list(activity, 0).performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(saved.getAbsolutePath(), intent.getStringExtra("url"));
        // The default passed is true, so false proves the extra was written as false.
        assertFalse(intent.getBooleanExtra(Constants.EXTRA_ONLINE, true));
        VideoBBViewImageActivityVideoBB viewer = Robolectric.buildActivity(VideoBBViewImageActivityVideoBB.class, intent).setup().get();
        // Entry 4 of a saved image asks for confirmation first. Only the positive button deletes
        // the file, after which the viewer sets RESULT_OK and finishes.
        menu(viewer, 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void customizeChangesLayoutAndIsKept() throws Exception {
        VideoBBWallpaperActivity activity = wallpapers(true);
        // action_customize toggles the panel: this click adds the CUSTOMIZE fragment and the next
        // one removes it.
        shadowOf(activity).clickMenuItem(R.id.action_customize);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag(FragmentType.CUSTOMIZE.toString());
        ((SeekBar) panel.getView().findViewById(R.id.seekBarGap)).setProgress(12);
        // A gap progress of 12 shows up as a left margin of 12 on the tall list.
        assertEquals(12, ((LinearLayout.LayoutParams) list(activity, 1).getLayoutParams()).leftMargin);
        Spinner fill = (Spinner) panel.getView().findViewById(R.id.fillGapSpinner);
        // The listener is called directly with position 1, and the check below expects that choice
        // to paint the lists' parent with R.color.inset.
        fill.getOnItemSelectedListener().onItemSelected(fill, null, 1, 1);
        ViewGroup buddies = (ViewGroup) list(activity, 0).getParent();
        assertEquals(activity.getResources().getColor(R.color.inset), ((ColorDrawable) buddies.getBackground()).getColor());

        // closing the panel destroys it, which saves; opening it again reads the saved values
        shadowOf(activity).clickMenuItem(R.id.action_customize);
        shadowOf(Looper.getMainLooper()).idle();
        // The stored gap is read only after the panel is gone, since removing it is what saves.
        assertEquals(12, PrefsUtil.getInt(PrefKey.GAP_PROGRESS));
        shadowOf(activity).clickMenuItem(R.id.action_customize);
        shadowOf(Looper.getMainLooper()).idle();
        panel = activity.getSupportFragmentManager().findFragmentByTag(FragmentType.CUSTOMIZE.toString());
        assertEquals(12, ((SeekBar) panel.getView().findViewById(R.id.seekBarGap)).getProgress());
        // Spinner position 1 comes back as well as the gap, so both values are stored.
        assertEquals(1, ((Spinner) panel.getView().findViewById(R.id.fillGapSpinner)).getSelectedItemPosition());

        // The reset goes through the activity but acts on the panel that is still open, whose seek
        // bar drops back to 0.
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        assertEquals(0, ((SeekBar) panel.getView().findViewById(R.id.seekBarGap)).getProgress());
    }

    @Test
    public void rotationKeepsCustomizations() {
        // The preference is set before the activity exists. recreate() runs a full destroy and
        // create, and the check shows that cycle does not overwrite 12.
        PrefsUtil.putInt(PrefKey.GAP_PROGRESS, 12);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBBWallpaperActivity.class);
        Robolectric.buildActivity(VideoBBWallpaperActivity.class, intent.putExtra(Constants.EXTRA_ONLINE, true)).setup().recreate();
        assertEquals(12, PrefsUtil.getInt(PrefKey.GAP_PROGRESS));
    }

    @Test
    public void aboutKeepsTheScreenOpen() {
        VideoBBWallpaperActivity activity = wallpapers(true);
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(VideoBBInfoActivityVideoBB.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The info screen is started without finishing the browser.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void viewerSavesSharesAndSetsWallpaper() throws Exception {
        String url = Constants.FILE_PREFIX + "Wallpaler/Original/wall_2.png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBBViewImageActivityVideoBB.class)
                .putExtra("url", url).putExtra(Constants.EXTRA_ONLINE, true);
        final VideoBBViewImageActivityVideoBB viewer = Robolectric.buildActivity(VideoBBViewImageActivityVideoBB.class, intent).setup().get();

        // edit without the editor installed opens its store page and nothing else
        menu(viewer, 3);
        // With no editor installed in the test environment, entry 3 starts only an intent whose
        // data names EDITOR_PACKAGE.
        assertTrue(shadowOf(viewer).getNextStartedActivity().getDataString().contains(Constants.EDITOR_PACKAGE));
        menu(viewer, 1);
        // The save runs in the background. Waiting for exactly one file works because clean left
        // the folder empty.
        waitFor(() -> Constants.getSaveDir().list().length == 1);
        assertTrue(Constants.getSaveDir().list()[0].startsWith("wallpaper_"));
        // Saving alone leaves the system wallpaper unset.
        assertNull(wallpaper());

        // Sharing starts a chooser wrapping ACTION_SEND, whose EXTRA_STREAM is the same URL string
        // the viewer was opened with.
        menu(viewer, 2);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(url, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        menu(viewer, 4);
        // Setting the wallpaper also finishes in the background, so the test waits until the
        // shadow holds a bitmap.
        waitFor(() -> wallpaper() != null);
        // The viewer records the copied file's path under "position" in the "wallpaperapp"
        // preferences. This is the same state the boot receiver test builds by hand.
        String stored = viewer.getSharedPreferences("wallpaperapp", 0).getString("position", "");
        assertEquals(new File(Constants.getWallpaperDir(), "wallpaper.png").getAbsolutePath(), stored);
        assertTrue(new File(stored).exists());
    }

    @Test
    public void bootReceiverReappliesStoredWallpaper() throws Exception {
        // Sets up what the boot receiver reads: a PNG named wallpaper.png and its absolute path
        // under "position".
        File file = new File(Constants.getWallpaperDir(), "wallpaper.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 30×50 bitmap. The quality argument 85 is ignored for PNG, which is lossless.
            Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 85, out);
        }
        // commit writes synchronously, so the receiver sees the path as soon as the broadcast is
        // delivered.
        RuntimeEnvironment.getApplication().getSharedPreferences("wallpaperapp", 0).edit().putString("position", file.getAbsolutePath()).commit();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches the receiver only when the main looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        int width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
        // Only the width is checked: the 30-pixel-wide image must come out as wide as the display.
        assertEquals(width, wallpaper().getWidth());
    }
}
