package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.entertaiment.mediaselect.bean.VideoItem;
import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.adapter.LayerAdapter;
import com.weldelix.videomaker.slideshow.MusicVideo.widget.LayerImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import unnamed.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TEMP with its text, paint and border dialogs (J15, J16) and the server lists (N3). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShotTmpTest {
    private VideoBBPhotoEditActivityVideoBB editor;

    @BeforeClass
    public static void server() throws Exception {
        ContentServer.start(new File("stubs/content"));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    /** An 80x40 photo, red on the left half and blue on the right. */
    private static Uri photo(String name) throws Exception {
        int[] px = new int[80 * 40];
        for (int i = 0; i < px.length; i++)
            px[i] = i % 80 < 40 ? Color.RED : Color.BLUE;
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(px, 80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Opens the editor as VideoBBMain does and waits until the first photo is its layer. */
    private void open(String... names) throws Exception {
        ArrayList<VideoItem> items = new ArrayList<VideoItem>();
        for (String name : names)
            items.add(new VideoItem(photo(name), name, false));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBBPhotoEditActivityVideoBB.class)
                .putParcelableArrayListExtra(Constants.VIDEO_ITEMS, items);
        editor = Robolectric.buildActivity(VideoBBPhotoEditActivityVideoBB.class, intent).setup().get();
        // The first load squares the frame (fixResolution sets the root's margins), then loads
        // the item again.
        final View root = editor.findViewById(R.id.root_layer);
        waitFor(() -> ((FrameLayout.LayoutParams) root.getLayoutParams()).topMargin != 0
                && layers().getCount() == 1 && bitmap(0) != null);
    }

    private LayerAdapter layers() {
        return (LayerAdapter) list().getAdapter();
    }

    private ListView list() {
        return (ListView) editor.findViewById(R.id.list_layer_preview);
    }

    private LayerImageView layer(int i) {
        return layers().getLayer(i).getImageLayer();
    }

    private Bitmap bitmap(int i) {
        BitmapDrawable d = (BitmapDrawable) layer(i).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    private void click(int recyclerId, final int position) throws Exception {
        final RecyclerView rv = (RecyclerView) editor.findViewById(recyclerId);
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // A frame passes, so the next list is laid out before its rows are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Opens a group, then one of its tools. */
    private void tool(int group, int tool) throws Exception {
        click(R.id.rv_groups_edit_img, group);
        click(R.id.rv_level1, tool);
    }

    private void waitLevel2(final int count) throws Exception {
        waitFor(() -> ((RecyclerView) editor.findViewById(R.id.rv_level2)).getAdapter().getItemCount() == count);
    }

    /** Picks an entry of a layer row's edit menu (rotate, flip V, flip H, opacity, delete). */
    private void layerMenu(int row, int entry) throws Exception {
        waitFor(() -> list().getChildCount() > row);
        list().getChildAt(row).findViewById(R.id.img_tools_edit).performClick();
        ViewGroup items = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        items.getChildAt(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void slide(View slider, float fraction) {
        float r = 10 * slider.getResources().getDisplayMetrics().density;
        float x = r + fraction * (slider.getWidth() - 2 * r);
        touch(slider, MotionEvent.ACTION_DOWN, x, 5);
        touch(slider, MotionEvent.ACTION_UP, x, 5);
    }

    /** Presses save on the last item and returns the picture written for the first one. */
    private Bitmap save() throws Exception {
        editor.findViewById(R.id.btn_save_photo).performClick();
        waitFor(() -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ArrayList<VideoItem> items = shadowOf(editor).getResultIntent().getParcelableArrayListExtra(Constants.VIDEO_ITEMS);
        return BitmapFactory.decodeStream(new FileInputStream(items.get(0).getUri().getPath()));
    }

    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    @Test
    public void shot() throws Exception {
        open("shot.png");
        final RecyclerView l1 = (RecyclerView) editor.findViewById(R.id.rv_level1);
        Runnable p = () -> { StringBuilder sb = new StringBuilder("DBG n=" + l1.getAdapter().getItemCount() + " lr=" + l1.isLayoutRequested() + " vis=" + ((View) l1.getParent()).getVisibility() + " ");
          for (int i = 0; i < l1.getChildCount(); i++) { View c = l1.getChildAt(i); sb.append(((android.widget.TextView) c.findViewById(R.id.group_label)).getText()).append('@').append(l1.getChildViewHolder(c).getAdapterPosition()).append('/').append(l1.getChildViewHolder(c).getLayoutPosition()).append(' '); }
          System.err.println(sb); };
        click(R.id.rv_groups_edit_img, 4);
        p.run();
        click(R.id.rv_level1, 0);
        p.run();
        waitLevel2(1);
        click(R.id.rv_groups_edit_img, 2);
        p.run();
        l1.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        p.run();
    }
}
