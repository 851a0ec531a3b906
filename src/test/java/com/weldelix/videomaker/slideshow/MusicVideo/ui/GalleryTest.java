/*
 * Drives the gallery screen over tiny real videos that ffmpeg writes into the made-videos folder.
 * Each file gets a modification time that fixes its place in the newest-first list. Actions go
 * through the tile's popup menu and then the latest AlertDialog, and the main looper is idled
 * after each click so posted work runs. A MediaMetadataRetriever shadow counts retrievers made and
 * released on the main thread.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.Constants;
import unnamed.FileUtil;
import unnamed.PrefKeys;

/** The gallery of made videos and its properties dialog. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private File dir;
    private VideoBBGalleryActivityVideoBB gallery;
    private GridView grid;

    @Before
    public void setUp() {
        // The same folder the render writes to, emptied so that only this test's videos are
        // listed.
        dir = PrefKeys.getVideoFolder();
        FileUtil.deleteRecursively(dir);
        dir.mkdirs();
    }

    /** A tiny real video made by ffmpeg; the extension picks the container. */
    private File video(String name, long modified) throws Exception {
        File f = new File(dir, name);
        // -c:v mpeg4 gives every extension used the same codec; only the container differs.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "color=s=16x16:d=0.2", "-c:v", "mpeg4", f.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        // Milliseconds since the epoch; a larger value means a newer file.
        f.setLastModified(modified);
        return f;
    }

    private void start() {
        gallery = Robolectric.buildActivity(VideoBBGalleryActivityVideoBB.class).setup().get();
        grid = (GridView) gallery.findViewById(R.id.grid_album);
    }

    private String rowText(int position, int id) {
        // A null convertView makes the adapter build a fresh row.
        View row = grid.getAdapter().getView(position, null, grid);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the tile, then the menu entry with the given title. */
    private void menu(int position, int title) {
        grid.performItemClick(grid, position, 0);
        // The tap opens a popup, and its content view is searched for the entry whose text matches
        // the title.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> found = new ArrayList<>();
        content.findViewsWithText(found, gallery.getString(title), View.FIND_VIEWS_WITH_TEXT);
        // The first match is clicked; a missing title fails with IndexOutOfBoundsException.
        found.get(0).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Counts the retrievers made and not released on the main thread, where the list loads. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountingRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Net count of retrievers made minus retrievers released; reset at the start of the test
         * that uses it.
         */
        static int open;

        @Implementation
        protected void __constructor__() {
            // Retrievers made on other threads are not counted.
            if (Looper.getMainLooper().isCurrentThread()) open++;
        }

        @Implementation
        protected void release() {
            if (Looper.getMainLooper().isCurrentThread()) open--;
        }
    }

    @Test
    @Config(shadows = CountingRetriever.class)
    public void listsSupportedVideosNewestFirst() throws Exception {
        // The static count carries over from earlier tests, so it is reset here.
        CountingRetriever.open = 0;
        video("old.mp4", 1000000);
        File mkv = video("new.mkv", 3000000);
        video("mid.3gp", 2000000);
        // Newest of all, yet it must not be listed because the avi container is left out.
        video("clip.avi", 4000000);
        // A hidden name with a leading dot, left out even though it is the newest.
        video(".hidden.mp4", 5000000);
        // Three bytes, too short to hold any video, so it must not be listed.
        FileOutputStream out = new FileOutputStream(new File(dir, "short.mp4"));
        out.write(new byte[]{0, 0, 0});
        out.close();
        // Only the mkv gets a duration: 75000 ms is 75 s, shown as 01:15.
        ShadowMediaMetadataRetriever.addMetadata(mkv.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "75000");
        start();
        // Three of the six files remain: new.mkv, mid.3gp and old.mp4.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("new.mkv", rowText(0, R.id.video_name_pro));
        assertEquals("01:15", rowText(0, R.id.video_duration_pro));
        assertEquals("mid.3gp", rowText(1, R.id.video_name_pro));
        assertEquals("old.mp4", rowText(2, R.id.video_name_pro));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.tv_show_no_video).getVisibility());
        // Each probed video's retriever is released, also where its duration could not be read.
        assertEquals(0, CountingRetriever.open);
    }

    /**
     * Without the permission, play opens a dialog whose positive button requests
     * READ_EXTERNAL_STORAGE and whose negative button opens the video in another app for a result;
     * once the permission is granted, play starts the app's own player directly.
     */
    @Test
    public void playAsksForPermissionOrPlaysAndReloadsOnReturn() throws Exception {
        Uri uri = Uri.fromFile(video("a.mp4", 1000000));
        start();
        ShadowActivity shadow = shadowOf(gallery);
        menu(0, R.string.play);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        menu(0, R.string.play);
        click(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult view = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
        assertEquals(uri, view.intent.getData());
        assertEquals("video/*", view.intent.getType());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        menu(0, R.string.play);
        ShadowActivity.IntentForResult play = shadow.getNextStartedActivityForResult();
        assertEquals(unnamed.AppConstants.ACTION_PLAY_VIDEO, play.intent.getAction());
        assertEquals(uri, play.intent.getData());
        assertEquals(8, play.requestCode);
        // A video added while playing must appear once the result arrives.
        video("b.mp4", 2000000);
        shadow.receiveResult(play.intent, Activity.RESULT_OK, null);
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void sharesTheVideo() throws Exception {
        Uri uri = Uri.fromFile(video("a.mp4", 1000000));
        start();
        menu(0, R.string.videobb_share);
        // The started Intent is a chooser, and the send Intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void propertiesShowNameSizeDateAndLocation() throws Exception {
        File f = video("a.mp4", 1000000);
        start();
        menu(0, R.string.videobb_properties);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("a.mp4", ((TextView) d.findViewById(R.id.tv_file_name)).getText().toString());
        // Only checks that the byte count appears; the rest of the size text is not fixed here.
        assertTrue(((TextView) d.findViewById(R.id.tv_info_size)).getText().toString().contains(f.length() + " bytes"));
        assertEquals(Constants.formatDate(gallery, f.lastModified()), ((TextView) d.findViewById(R.id.tv_info_modified)).getText().toString());
        assertEquals(f.getPath(), ((TextView) d.findViewById(R.id.tv_info_location)).getText().toString());
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() throws Exception {
        File older = video("older.mp4", 1000000);
        File newer = video("newer.mp4", 2000000);
        start();
        // Index 0 is newer.mp4, the newest file.
        menu(0, R.string.videobb_delete);
        // The negative button cancels, so the file stays.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newer.exists());
        menu(0, R.string.videobb_delete);
        click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("older.mp4", rowText(0, R.id.video_name_pro));
    }

    @Test
    public void emptyFolderShowsTheEmptyTextAndBackReturnsOk() {
        start();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.tv_show_no_video).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        gallery.onBackPressed();
        // The back press leaves RESULT_OK as the screen's result.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }
}
