/*
 * Covers the music selector's user and online tabs, the hand-off of a picked track back to
 * VideoBBMain, and the audio editor's trim. The tracks are copies of a bundled tone placed in
 * Robolectric's storage. Real durations come from running ffprobe on the host, and setUp gives
 * that length to ShadowMediaPlayer for every source. Work on other threads (downloads, ffmpeg) is
 * waited for with await, which alternates idling the main looper with sleeping. assertPicked
 * recognises a pick: the screen is finishing, its result is RESULT_OK, and the result data holds
 * the track's path.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.entertaiment.mediaselect.bean.VideoItem;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.fragments.OnlineMusicFragment;
import com.weldelix.videomaker.slideshow.MusicVideo.fragments.UserMusicFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import unnamed.StoragePaths;

/** Music selector tabs, the pick's way back to the slideshow editor, and the audio editor's cut. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * A relative path, so it is resolved against the working directory the tests run from.
     */
    private static final File TONE = new File("src/main/assets/music/soft_tone.mp3");

    @Before
    public void setUp() throws Exception {
        // Seconds are scaled to whole milliseconds and the fraction is cut off; for example, 3.52
        // s gives 3520 ms.
        final int ms = (int) (seconds(TONE) * 1000);
        // The host plays nothing: every track reports the bundled tone's length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    private static double seconds(File f) throws Exception {
        // The options make ffprobe print only the duration in seconds as a bare value, which is
        // read from the first output line; if ffprobe cannot be started, start throws and every
        // test fails in setUp.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", f.getPath()).start();
        return Double.parseDouble(new BufferedReader(new InputStreamReader(p.getInputStream())).readLine());
    }

    private static File copyTone(String dir, String name) throws Exception {
        File f = new File(dir, name);
        // Creates the folder if it is missing; REPLACE_EXISTING lets repeated runs overwrite an
        // earlier copy.
        f.getParentFile().mkdirs();
        Files.copy(TONE.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    // Replies and ffmpeg finish on other threads; their results arrive through the main looper.
    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 200 rounds of 50 ms, about 10 s; the final assertTrue fails the test if the
        // condition was never met.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    private static ListView tab(VideoBBMusicSelectorActivity selector, Class<?> type) {
        // Each tab is found by its fragment type, and the fragment's root view is cast to
        // ListView; null if no such fragment is attached.
        for (Fragment f : selector.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return (ListView) f.getView();
        return null;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(String.valueOf(list.getItemAtPosition(i)));
        return names;
    }

    private static void assertPicked(Activity screen, File track) {
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result uri's path must equal the file's absolute path, so the result carries a plain
        // file path.
        assertEquals(track.getAbsolutePath(), shadow.getResultIntent().getData().getPath());
    }

    @Test
    public void userMusicIsListedFilteredAndPicked() throws Exception {
        // Files go in three places: the app's music folder, Download, and a folder starting with a
        // dot, whose file must not be listed.
        copyTone(StoragePaths.MUSIC_DIR, "soft_tone.mp3");
        File walk = copyTone(Environment.getExternalStorageDirectory() + "/Download", "walk.m4a");
        copyTone(Environment.getExternalStorageDirectory() + "/.hidden", "secret.mp3");
        VideoBBMusicSelectorActivity selector = Robolectric.setupActivity(VideoBBMusicSelectorActivity.class);
        ListView list = tab(selector, UserMusicFragment.class);
        List<String> all = names(list);
        // The app's music folder comes first.
        assertTrue(all.indexOf("soft_tone.mp3") >= 0 && all.indexOf("soft_tone.mp3") < all.indexOf("walk.m4a"));
        assertFalse(all.contains("secret.mp3"));

        Toolbar toolbar = (Toolbar) selector.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search_filter).getActionView();
        // The filter ignores case: "WALK" leaves only walk.m4a, and show-all brings back the full
        // list.
        search.setQuery("WALK", false);
        assertEquals(1, list.getCount());
        shadowOf(selector).clickMenuItem(R.id.action_show_all_audio);
        assertEquals(all, names(list));
        // The text is for the shown page: the online page ignores it.
        ((ViewPager) selector.findViewById(R.id.pager)).setCurrentItem(1);
        search.setQuery("SOFT", false);
        assertEquals(all, names(list));

        list.performItemClick(null, all.indexOf("walk.m4a"), 0);
        assertPicked(selector, walk);
    }

    @Test
    public void onlineTrackIsDownloadedThenPicked() throws Exception {
        ContentServer.start(new File("stubs/content"));
        final File served = new File("stubs/content/Music/bright_tone.mp3");
        final File local = new File(StoragePaths.MUSIC_DIR, served.getName());
        // Deleting the local copy makes the first click download the track rather than pick it.
        local.delete();
        VideoBBMusicSelectorActivity selector = Robolectric.setupActivity(VideoBBMusicSelectorActivity.class);
        ((ViewPager) selector.findViewById(R.id.pager)).setCurrentItem(1);
        final ListView list = tab(selector, OnlineMusicFragment.class);
        // The stub server's online list has two tracks.
        await(() -> list.getCount() == 2);

        // The first click starts the download and does not pick; the copy is done when its length
        // matches the served file, and a second click on the now-local track picks it.
        list.performItemClick(null, 0, 0);
        await(() -> local.length() == served.length());
        assertFalse(selector.isFinishing());
        list.performItemClick(null, 0, 0);
        assertPicked(selector, local);
    }

    @Test
    public void pickedTrackReachesTheSlideshowEditor() throws Exception {
        VideoBBMain main = Robolectric.buildActivity(VideoBBMain.class, new Intent()
                .putExtra("image_uris", new ArrayList<VideoItem>())).setup().get();
        RecyclerView groups = (RecyclerView) main.findViewById(R.id.rv_groups_edit_img);
        int music = groups.getAdapter().getItemCount() - 1; // MUSIC is the last group
        // Scrolling and idling make sure a view holder exists for the last group before it is
        // clicked.
        groups.scrollToPosition(music);
        shadowOf(Looper.getMainLooper()).idle();
        groups.findViewHolderForAdapterPosition(music).itemView.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The editor asks the selector for a result with request code 14.
        assertEquals(14, request.requestCode);

        VideoBBMusicSelectorActivity selector = Robolectric.buildActivity(VideoBBMusicSelectorActivity.class,
                request.intent).setup().get();
        ListView list = tab(selector, UserMusicFragment.class);
        list.performItemClick(null, names(list).indexOf("soft_tone.mp3"), 0);
        // The selector's result is passed back to the editor by hand, which then shows the file
        // name as the music title.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("soft_tone.mp3", ((TextView) main.findViewById(R.id.music_title)).getText().toString());
    }

    @Test
    public void audioEditorReturnsTheChosenSpan() throws Exception {
        File in = copyTone(StoragePaths.MUSIC_DIR, "soft_tone.mp3");
        VideoBBAudioEditActivityVideoBB editor = Robolectric.buildActivity(VideoBBAudioEditActivityVideoBB.class,
                new Intent().setData(Uri.parse(in.getAbsolutePath()))).setup().get();
        ((SeekBar) editor.findViewById(R.id.seek_audio_start)).setProgress(1000);
        ((SeekBar) editor.findViewById(R.id.seek_audio_end)).setProgress(2500);
        editor.findViewById(R.id.btn_audio_save).performClick();
        // The cut runs on another thread, and the editor finishes once it is done.
        await(editor::isFinishing);

        File out = new File(shadowOf(editor).getResultIntent().getData().getPath());
        // The cut is written into the app's music folder.
        assertEquals(new File(StoragePaths.MUSIC_DIR), out.getParentFile());
        assertEquals(1.5, seconds(out), 0.1);
    }

    @Test
    public void wholeTrackFromTheSelectorComesBackUnchanged() throws Exception {
        copyTone(StoragePaths.MUSIC_DIR, "soft_tone.mp3");
        VideoBBMusicSelectorActivity selector = Robolectric.setupActivity(VideoBBMusicSelectorActivity.class);
        // This menu item opens the audio editor for a result, with request code 11.
        shadowOf(selector).clickMenuItem(R.id.action_about);
        ShadowActivity.IntentForResult request = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(11, request.requestCode);

        VideoBBAudioEditActivityVideoBB editor = Robolectric.buildActivity(VideoBBAudioEditActivityVideoBB.class,
                request.intent).setup().get();
        // Saving with the sliders untouched; the editor's result is forwarded to the selector,
        // which is expected to pick the first name of the sorted folder listing.
        editor.findViewById(R.id.btn_audio_save).performClick();
        shadowOf(selector).receiveResult(request.intent, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        String[] names = new File(StoragePaths.MUSIC_DIR).list();
        Arrays.sort(names);
        assertPicked(selector, new File(StoragePaths.MUSIC_DIR, names[0]));
    }
}
