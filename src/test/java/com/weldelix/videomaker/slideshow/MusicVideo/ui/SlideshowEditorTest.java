/*
 * Robolectric tests of the media picker and the VideoBBMain editor, from the chosen items to the
 * service requests sent to VideoBBEngine. Helpers copy stub files into storage, register clip
 * metadata with the shadow retriever, and start the editor with items in the "image_uris" extra.
 * Tests then drive the group list, panels, dialogs and popups by clicks. idle advances the main
 * looper by 50 ms of fake time, and await polls a condition between idles, because replies,
 * downloads and tasks finish on other threads. tearDown resets the static engine fields one test
 * changes, so later tests start from 480x480 with clip sound kept.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.entertaiment.mediaselect.MediaPickerActivity;
import com.entertaiment.mediaselect.bean.VideoItem;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.tool.VideoBBEngine;
import com.weldelix.videomaker.slideshow.MusicVideo.widget.VideoBBRangeSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;
import unnamed.Constants;
import unnamed.PrefKeys;
import unnamed.PrefsUtil;
import unnamed.StoragePaths;

/** The media picker and the slideshow editor, from the picked items to the engine requests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h800dp")
public class SlideshowEditorTest {
    /**
     * CLIP serves as the clip, the effect and the music file; PNG serves as both the photo and the
     * frame.
     */
    private static final File CLIP = new File("stubs/content/Effect/Original/rain.mp4");
    private static final File PNG = new File("stubs/content/Frame/Original/gold.png");

    @Before
    public void setUp() {
        // Every player source is reported as 8000 ms long with no preparation delay, so preview
        // playback can start without a real decoder.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    /**
     * Each test stores the editor it builds here so tearDown can stop its playback.
     */
    private VideoBBMain main;

    @After
    public void tearDown() {
        // Stops the playback ticks before the next test.
        if (main != null)
            main.prepareExport();
        // These fields are static and outlive a test; exportOptionsReachTheEngine changes all
        // four.
        VideoBBEngine.outputResolution = "480x480 (Intagram)";
        VideoBBEngine.outputWidth = VideoBBEngine.outputHeight = 480;
        VideoBBEngine.keepVideoMusic = true;
    }

    private static File copy(File from, String dir, String name) throws Exception {
        // Parent folders are created first because Files.copy does not create them.
        // REPLACE_EXISTING lets tests reuse a name.
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.copy(from.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f;
    }

    private static VideoItem photo(String name) throws Exception {
        // Photos go to the external storage root with isVideo false and a 4000 ms duration. The
        // expected totals below are built on that length.
        VideoItem item = new VideoItem(Uri.fromFile(copy(PNG, Environment.getExternalStorageDirectory().getPath(), name)), null, false);
        item.setDuration(4000);
        return item;
    }

    /** A clip the host reports as 160x160 and ms long. */
    private static VideoItem video(String name, int ms) throws Exception {
        // Clips go under DCIM. Metadata is registered for both the path form and the Uri form,
        // since the code under test may open the file either way.
        File f = copy(CLIP, Environment.getExternalStorageDirectory() + "/DCIM", name);
        Context context = RuntimeEnvironment.getApplication();
        for (DataSource source : new DataSource[]{DataSource.toDataSource(f.getPath()),
                DataSource.toDataSource(context, Uri.fromFile(f))}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "160");
        }
        // The item also carries ms itself, so readers of the item and readers of the metadata
        // agree.
        VideoItem item = new VideoItem(Uri.fromFile(f), null, true);
        item.setDuration(ms);
        return item;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    // Replies, downloads and tasks end on other threads; their results arrive through the main looper.
    private static void await(Callable<Boolean> done) throws Exception {
        // This runs at most 200 rounds of idle plus a real 20 ms sleep, roughly 4 s or more, and
        // stops early once the condition holds.
        for (int i = 0; i < 200 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails the test instead of passing
        // silently.
        assertTrue(done.call());
    }

    private VideoBBMain start(VideoItem... items) {
        // The items go in under the same extra name the picker returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBBMain.class)
                .putParcelableArrayListExtra("image_uris", new ArrayList<>(Arrays.asList(items)));
        main = Robolectric.buildActivity(VideoBBMain.class, intent).setup().get();
        // One idle after setup lets posted work, such as list binding, finish before the test
        // looks.
        idle();
        return main;
    }

    private static void click(Activity screen, int listId, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        // The row must already be bound. An unbound position gives a null holder and the click
        // throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void clickGroup(VideoBBMain main, PrefKeys.GroupType group) {
        // The group rows are assumed to follow GroupType's declaration order, so the ordinal is
        // the adapter position.
        click(main, R.id.rv_groups_edit_img, group.ordinal());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int shownPanel(Activity screen) {
        // The flipper's current child id tells which function panel is on show.
        return ((ViewFlipper) screen.findViewById(R.id.viewfliper_all_function)).getCurrentView().getId();
    }

    private static int count(Activity screen, int listId) {
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void pickerListsStorageAndReturnsKeptThenTickedItems() throws Exception {
        // Four files are placed in storage: shot, clip, own and kept. The grid must list exactly
        // three of them, including shot and clip.
        File shot = copy(PNG, Environment.getExternalStorageDirectory() + "/Pictures", "shot.png");
        File clip = new File(video("clip.mp4", 2500).getUri().getPath());
        copy(PNG, StoragePaths.APP_DIR, "own.png");
        VideoItem kept = photo("kept.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPickerActivity.class)
                .putParcelableArrayListExtra("image_uris", new ArrayList<>(Arrays.asList(kept)));
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, intent).setup().get();
        // In the picker's root, child 1 is the grid and child 0 is the view whose click returns
        // the result.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        List<File> listed = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++)
            listed.add((File) grid.getItemAtPosition(i));
        assertEquals(3, listed.size());
        assertTrue(listed.containsAll(Arrays.asList(shot, clip)));

        // The clip is ticked before the shot.
        grid.performItemClick(null, listed.indexOf(clip), 0);
        grid.performItemClick(null, listed.indexOf(shot), 0);
        root.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<VideoItem> items = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("image_uris");
        // The item passed in comes first, then the ticked items in click order. The clip keeps its
        // 2500 ms metadata length, and the photo gets a 4000 ms play length.
        assertEquals(3, items.size());
        assertEquals(kept.getUri(), items.get(0).getUri());
        assertEquals(Uri.fromFile(clip), items.get(1).getUri());
        assertTrue(items.get(1).isVideo());
        assertEquals(2500, items.get(1).getDuration());
        assertEquals(4000, items.get(2).getPlayLength());
    }

    @Test
    public void addedMediaReplacesTheListAndTheTotalTime() throws Exception {
        VideoItem first = photo("a.png");
        main = start(first);
        // One 4000 ms photo shows as 00:04.
        assertEquals("00:04", text(main, R.id.duration_total));

        clickGroup(main, PrefKeys.GroupType.ADD_MEDIA);
        Intent sent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaPickerActivity.class.getName(), sent.getComponent().getClassName());
        // The picker is started for a result and is given the current list of one item.
        assertEquals(1, sent.getParcelableArrayListExtra("image_uris").size());

        ArrayList<VideoItem> picked = new ArrayList<>(Arrays.asList(first, photo("b.png"), video("c.mp4", 2500)));
        // The returned list replaces the old one rather than being added to it: 3 items, 4000 +
        // 4000 + 2500 = 10500 ms, shown as 00:10 with the part second dropped.
        shadowOf(main).receiveResult(sent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("image_uris", picked));
        idle();
        assertEquals(3, count(main, R.id.hlist_source));
        assertEquals("00:10", text(main, R.id.duration_total));
    }

    @Test
    public void slideTapPausesAndAnItemTapPlaysIt() throws Exception {
        main = start(photo("a.png"), video("v.mp4", 2500));
        View controller = main.findViewById(R.id.image_controller);
        // A tap on the slide shows the controller and sets the private paused flag. A tap on the
        // controller hides it and clears the flag.
        main.findViewById(R.id.image_slide_show).performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
        assertTrue(ReflectionHelpers.<Boolean>getField(main, "paused"));
        controller.performClick();
        assertEquals(View.GONE, controller.getVisibility());
        assertTrue(!ReflectionHelpers.<Boolean>getField(main, "paused"));

        // Row 1 is the clip. Tapping it must start the video preview, which relies on the 8000 ms
        // media info from setUp.
        click(main, R.id.hlist_source, 1);
        EasyVideoPlayer player = (EasyVideoPlayer) main.findViewById(R.id.video_studio_preview);
        await(player::isPlaying);
        assertEquals(View.VISIBLE, player.getVisibility());
    }

    @Test
    public void durationAppliesToEveryPhoto() throws Exception {
        main = start(photo("a.png"), video("v.mp4", 2500), photo("b.png"));
        clickGroup(main, PrefKeys.GroupType.DURATION);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.np);
        // setValue does not call the change listener, so the stored listener is called directly,
        // going from 4 to 7.
        picker.setValue(7);
        NumberPicker.OnValueChangeListener listener = ReflectionHelpers.getField(picker, "mOnValueChangeListener");
        listener.onValueChange(picker, 4, 7);
        dialog.findViewById(R.id.np_ok).performClick();
        // OK sets both photos to 7000 ms and leaves the clip at 2500 ms.
        idle();
        // 7000 + 2500 + 7000
        assertEquals("00:16", text(main, R.id.duration_total));
    }

    @Test
    public void trimSetsThePickedClipsStartLengthAndTotal() throws Exception {
        main = start(photo("a.png"), video("v.mp4", 8000));
        RecyclerView frames = (RecyclerView) main.findViewById(R.id.thumb_store);
        // The adapter is kept so await can tell when the frame strip gets a new one for the chosen
        // clip.
        final RecyclerView.Adapter before = frames.getAdapter();
        click(main, R.id.hlist_source, 1);
        clickGroup(main, PrefKeys.GroupType.DURATION);
        // With the clip selected, the duration group opens the trim panel instead of the
        // photo-duration dialog.
        assertEquals(R.id.video_thumb_store, shownPanel(main));
        await(() -> frames.getAdapter() != before);

        VideoBBRangeSeekBar bar = (VideoBBRangeSeekBar) main.findViewById(R.id.seekbar_trim_thumb);
        // The bar is laid out 1000 px wide by hand, because no layout pass runs here.
        bar.layout(0, 0, 1000, 60);
        // The track runs from radius to 1000 - radius, with a 12 dp radius. A quarter of the way
        // along maps to 2000 ms of 8000, and three quarters to 6000 ms.
        float radius = 12 * main.getResources().getDisplayMetrics().density;
        drag(bar, radius + (1000 - 2 * radius) / 4);      // start thumb to 2 s of 8
        drag(bar, radius + (1000 - 2 * radius) * 3 / 4);  // end thumb to 6 s
        VideoItem item = ((ArrayList<VideoItem>) ReflectionHelpers.getField(main, "videoItems")).get(1);
        // Start 2000 and length 6000 - 2000 = 4000. The total is 4000 for the photo plus 4000, so
        // 00:08.
        assertEquals(2000, item.getStart());
        assertEquals(4000, item.getDuration());
        assertEquals("00:08", text(main, R.id.duration_total));
    }

    @Test
    public void pausedPreviewHoldsUpNoOtherTask() throws Exception {
        main = start(photo("a.png"));
        // AsyncTask.execute runs tasks one at a time on a shared serial executor. A preview task
        // still running after onPause would keep this task from running within 2 s.
        main.onPause();
        CountDownLatch ran = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                ran.countDown();
                return null;
            }
        }.execute();
        assertTrue(ran.await(2, TimeUnit.SECONDS));
    }

    private static void drag(View bar, float x) {
        // A down and an up at the same x are expected to leave a thumb at x. y 30 is the middle of
        // the 60 px bar.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 30, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 30, 0));
    }

    @Test
    public void exportOptionsReachTheEngine() throws Exception {
        main = start(photo("a.png"));
        clickGroup(main, PrefKeys.GroupType.EXPORT);
        assertEquals(R.id.export_option, shownPanel(main));
        Spinner resolution = (Spinner) main.findViewById(R.id.spinner_resolution_selection);
        // Both listeners are called directly. Resolution position 3 must set 1280x720, and music
        // position 1 must stop keeping the clip's sound.
        resolution.getOnItemSelectedListener().onItemSelected(resolution, null, 3, 3);
        Spinner music = (Spinner) main.findViewById(R.id.spinner_music_selection);
        music.getOnItemSelectedListener().onItemSelected(music, null, 1, 1);
        assertEquals("1280x720 (720p)", VideoBBEngine.outputResolution);
        assertEquals(1280, VideoBBEngine.outputWidth);
        assertEquals(720, VideoBBEngine.outputHeight);
        assertEquals(false, VideoBBEngine.keepVideoMusic);
    }

    @Test
    public void effectsListedFromTheServerAndDownloadedOnPick() throws Exception {
        // The local content server serves the stub folder, and the effect list must fill with
        // three rows from it.
        ContentServer.start(new File("stubs/content"));
        main = start(photo("a.png"));
        clickGroup(main, PrefKeys.GroupType.VIDEO_EFFECT);
        assertEquals(R.id.layout_effect, shownPanel(main));
        await(() -> count(main, R.id.rv_effect) == 3);

        // Picking row 1 must download rain.mp4, complete when its length equals CLIP's, plus its
        // thumbnail. The saved path is then stored under the engine's effect key.
        click(main, R.id.rv_effect, 1);
        File effect = new File(StoragePaths.effectDir, "rain.mp4");
        await(() -> effect.length() == CLIP.length()
                && new File(StoragePaths.effectThumbDir, "rain.png").exists());
        assertEquals(effect.getPath(), PrefsUtil.getString(VideoBBEngine.effectPrefKey, ""));
    }

    @Test
    public void offlineListsFramesAndEffectsFromLocalFolders() throws Exception {
        copy(PNG, StoragePaths.frameOverlayDir, "saved.png");
        copy(CLIP, StoragePaths.effectDir, "kept.mp4");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, each list is filled from its local folder. One file is saved in
        // each folder, and each list must show two rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        main = start(photo("a.png"));
        clickGroup(main, PrefKeys.GroupType.VIDEO_FRAME);
        assertEquals(2, count(main, R.id.rv_effect));
        clickGroup(main, PrefKeys.GroupType.VIDEO_EFFECT);
        assertEquals(2, count(main, R.id.rv_effect));
    }

    @Test
    public void doneHandsTheEngineOneRequestPerCommand() throws Exception {
        main = start(photo("a.png"), photo("b.png"), video("v.mp4", 2500), photo("c.png"));
        // Done must send every request and finish the editor.
        main.findViewById(R.id.tv_done_actionbar).performClick();
        await(main::isFinishing);

        List<Intent> requests = new ArrayList<>();
        // Started services are taken off in order until none remain.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            requests.add(i);
        // the clip; 2 photos + closing frame + images-to-video; 1 photo + closing frame + images-to-video
        assertEquals(8, requests.size());
        // Segment paths are stageTwoDir plus prefix, index and suffix, indexed by run: a and b
        // form segment 0, the clip 1, and c 2. The clip's request comes first and writes segment
        // 1. The last request of each photo run, indices 4 and 7, names segment 0 or 2 in its next
        // command.
        String seg = StoragePaths.stageTwoDir + PrefKeys.SEGMENT_NAME_PREFIX;
        assertTrue(commands(requests.get(0), VideoBBEngine.currentCommandExtra).contains(seg + 1 + PrefKeys.TEMP_VIDEO_SUFFIX));
        assertTrue(commands(requests.get(4), VideoBBEngine.nextCommandExtra).contains(seg + 0 + PrefKeys.TEMP_VIDEO_SUFFIX));
        assertTrue(commands(requests.get(7), VideoBBEngine.nextCommandExtra).contains(seg + 2 + PrefKeys.TEMP_VIDEO_SUFFIX));
        for (Intent request : requests)
            assertEquals(VideoBBEngine.class.getName(), request.getComponent().getClassName());
        // The progress screen is started once the requests have been sent.
        assertEquals(VideoBBCreateProgress.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String commands(Intent request, String key) {
        // A missing extra fails here. Joining with spaces lets contains find a path inside one
        // argument.
        ArrayList<String> list = request.getStringArrayListExtra(key);
        assertNotNull(list);
        return String.join(" ", list);
    }

    @Test
    public void photoEditorRoundTripUpdatesThePhotos() throws Exception {
        main = start(photo("a.png"), video("v.mp4", 2500), photo("b.png"));
        clickGroup(main, PrefKeys.GroupType.EDIT_IMAGE);
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VideoBBPhotoEditActivityVideoBB.class.getName(), sent.intent.getComponent().getClassName());
        // Request code 15 carries only the two photos; the clip is left out.
        assertEquals(15, sent.requestCode);
        ArrayList<VideoItem> photos = sent.intent.getParcelableArrayListExtra(Constants.VIDEO_ITEMS);
        assertEquals(2, photos.size());

        ArrayList<VideoItem> edited = new ArrayList<>(Arrays.asList(photo("a2.png"), photo("b2.png")));
        // The edited photos replace the photos in order, and the clip stays at index 1.
        shadowOf(main).receiveResult(sent.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(Constants.VIDEO_ITEMS, edited));
        List<VideoItem> items = ReflectionHelpers.getField(main, "videoItems");
        assertEquals(edited.get(0).getUri(), items.get(0).getUri());
        assertTrue(items.get(1).isVideo());
        assertEquals(edited.get(1).getUri(), items.get(2).getUri());
    }

    @Test
    public void musicMenuEditsThenDeletesTheMusic() throws Exception {
        File song = copy(CLIP, StoragePaths.MUSIC_DIR, "song.mp4");
        main = start(photo("a.png"));
        clickGroup(main, PrefKeys.GroupType.MUSIC);
        // The music pick returns the song's Uri. Its file name becomes the title, and musicPlayer
        // must start playing it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(song)));
        idle();
        assertEquals("song.mp4", text(main, R.id.music_title));
        MediaPlayer music = ReflectionHelpers.getField(main, "musicPlayer");
        await(music::isPlaying);

        musicMenuItem(main, 1); // edit
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VideoBBAudioEditActivityVideoBB.class.getName(), sent.intent.getComponent().getClassName());
        // Edit opens the audio editor with request code 11 and the song's path as data.
        assertEquals(11, sent.requestCode);
        assertEquals(song.getPath(), sent.intent.getData().getPath());

        musicMenuItem(main, 2); // delete
        // Delete clears the title and musicFile, so the next edit starts nothing.
        assertEquals("", text(main, R.id.music_title));
        assertEquals(null, ReflectionHelpers.getField(main, "musicFile"));
        musicMenuItem(main, 1); // edit, with no music left
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void exportWithUnreadableMusicStaysInTheEditor() throws Exception {
        main = start(photo("a.png"));
        clickGroup(main, PrefKeys.GroupType.MUSIC);
        // The host gives this file no length, so reading the music fails.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(copy(CLIP, StoragePaths.MUSIC_DIR, "song.mp4"))));
        // The pick is also recorded among plain started activities. It is taken off here so the
        // null check below only sees what done starts.
        shadowOf(main).getNextStartedActivity(); // the music picker
        main.findViewById(R.id.tv_done_actionbar).performClick();
        // Export fails with a toast, starts no activity and leaves the editor open.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    private static void musicMenuItem(VideoBBMain main, int row) {
        main.findViewById(R.id.music_edit).performClick();
        // The popup's content is a scroll view whose first child holds the menu rows.
        ViewGroup scroll = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) scroll.getChildAt(0)).getChildAt(row).performClick();
        idle();
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        main = start(photo("a.png"));
        // Back only opens a dialog. The second child of the dialog's second row is the discard
        // button, and it finishes the editor.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(!main.isFinishing());
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick(); // discard
        assertTrue(main.isFinishing());
    }
}
