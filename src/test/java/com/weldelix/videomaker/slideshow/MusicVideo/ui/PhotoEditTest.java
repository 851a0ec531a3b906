/*
 * Drives the photo editor under native graphics, with the stub content server started once for the
 * whole class. open() writes generated photos, launches the editor with them and waits until the
 * first photo is loaded as layer 0. The helpers then click through the group (rv_groups_edit_img),
 * tool (rv_level1) and item (rv_level2) lists, open a layer row's menu or a popup menu, and move
 * sliders with synthetic touches. Results are read from the layer adapter's bitmaps, the panel
 * views, the dialogs and, for save, the decoded file named in the result intent. Every helper uses
 * the editor field, so open() must run first.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import contentserver.ContentServer;
import unnamed.Constants;
import unnamed.StoragePaths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo editor with its text, paint and border dialogs and the server lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditTest {
    private VideoBBPhotoEditActivityVideoBB editor;

    @BeforeClass
    public static void server() throws Exception {
        ContentServer.start(new File("stubs/content"));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Unlike a plain idle, each round moves the looper clock 50 ms so delayed posts also run;
        // at most 400 rounds, about 10 s real and 20 s of simulated time.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    /** An 80x40 photo, red on the left half and blue on the right. */
    private static Uri photo(String name) throws Exception {
        // Index i lies in column i % 80, so columns 0 to 39 are red and 40 to 79 blue; for
        // example, i = 125 is column 45, which is blue.
        int[] px = new int[80 * 40];
        for (int i = 0; i < px.length; i++)
            px[i] = i % 80 < 40 ? Color.RED : Color.BLUE;
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG keeps the colours exact, so pixel checks on the result are not blurred by
            // compression.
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
        // A non-zero top margin shows that fixResolution has run; a count of 1 with a bitmap shows
        // that the reload has finished.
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
        // The adapter entry's image view, the one placed in the editing panel.
        return layers().getLayer(i).getImageLayer();
    }

    private Bitmap bitmap(int i) {
        BitmapDrawable d = (BitmapDrawable) layer(i).getDrawable();
        // Returns null before the image arrives, so waits can poll; a drawable that is not a
        // BitmapDrawable fails the cast.
        return d == null ? null : d.getBitmap();
    }

    private void click(int recyclerId, final int position) throws Exception {
        final RecyclerView rv = (RecyclerView) editor.findViewById(recyclerId);
        // The row may be off screen, so the list scrolls first and the test waits until a view
        // holder is bound.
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
        // The count includes the fixed entries placed before the server's items, as the callers'
        // comments list them.
        waitFor(() -> ((RecyclerView) editor.findViewById(R.id.rv_level2)).getAdapter().getItemCount() == count);
    }

    /** Picks an entry of a layer row's edit menu (rotate, flip V, flip H, opacity, delete). */
    private void layerMenu(int row, int entry) throws Exception {
        // The row must be laid out before its edit button can be found.
        waitFor(() -> list().getChildCount() > row);
        list().getChildAt(row).findViewById(R.id.img_tools_edit).performClick();
        popup(entry);
    }

    /** Picks an entry of the popup menu last shown. */
    private void popup(int entry) {
        // The popup's content view holds one group whose children are the entries, so entry is a
        // child index.
        ViewGroup items = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(0);
        items.getChildAt(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The events are stamped with the current uptime and carry no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void slide(View slider, float fraction) {
        // The track is inset 10 dp at each end and fraction spans the rest; at density 2 and a
        // width of 600 px, r is 20, so 0.5 touches x = 20 + 0.5 * 560 = 300.
        float r = 10 * slider.getResources().getDisplayMetrics().density;
        float x = r + fraction * (slider.getWidth() - 2 * r);
        touch(slider, MotionEvent.ACTION_DOWN, x, 5);
        touch(slider, MotionEvent.ACTION_UP, x, 5);
    }

    /** Presses save on the last item and returns the picture written for the first one. */
    private Bitmap save() throws Exception {
        editor.findViewById(R.id.btn_save_photo).performClick();
        // Finishing happens only when the last item is saved, so save() suits single-photo tests.
        waitFor(() -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ArrayList<VideoItem> items = shadowOf(editor).getResultIntent().getParcelableArrayListExtra(Constants.VIDEO_ITEMS);
        return BitmapFactory.decodeStream(new FileInputStream(items.get(0).getUri().getPath()));
    }

    private static boolean near(int color, int expected) {
        // Compares only red, green and blue, each within 39; 0xFF1E88E5 against (20, 130, 220)
        // passes.
        return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    @Test
    public void textDialogStepsToTheLastBackgroundAndAddsATextLayer() throws Exception {
        open("text.png");
        tool(2, 0);
        waitLevel2(3); // the plain box, then the server's two text backgrounds
        click(R.id.rv_level2, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = (EditText) dialog.findViewById(R.id.ed_content);
        // text_01 has a drawable of the same name (64 px wide); text_02, the last, has none and
        // gets the 16 px transparent pattern.
        assertEquals(64, text.getBackground().getIntrinsicWidth());
        dialog.findViewById(R.id.btn_next).performClick();
        // Next steps from text_01 to the last background, text_02.
        assertEquals(16, text.getBackground().getIntrinsicWidth());
        text.setText("Hello");
        // Passing a frame lets the box be measured, so its width can be compared with the new
        // layer's bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        dialog.findViewById(R.id.btn_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, layers().getCount());
        assertEquals(text.getWidth(), bitmap(1).getWidth());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void stickerFromTheServerBecomesAPortraitLayerThatTurnsInPlace() throws Exception {
        open("sticker.png");
        tool(4, 0); // stickers, hats
        waitLevel2(1);
        click(R.id.rv_level2, 0);
        assertEquals(2, layers().getCount());
        // The server image arrives later; at xhdpi it is 32 by 48 px, which is portrait.
        waitFor(() -> bitmap(1) != null && bitmap(1).getHeight() == 48);
        assertEquals(32, bitmap(1).getWidth());
        RectF before = shown(layer(1));
        layerMenu(1, 0);
        RectF after = shown(layer(1));
        // Rotating the layer swaps the shown width and height and keeps the centre, each within
        // half a pixel.
        assertEquals(before.width(), after.height(), 0.5f);
        assertEquals(before.height(), after.width(), 0.5f);
        assertEquals(before.centerX(), after.centerX(), 0.5f);
        assertEquals(before.centerY(), after.centerY(), 0.5f);
    }

    /** Where the layer's image lies on screen. */
    private static RectF shown(ImageView layer) {
        // Maps the drawable's bounds through the image matrix, giving its rectangle in the view's
        // coordinates.
        RectF r = new RectF(layer.getDrawable().getBounds());
        layer.getImageMatrix().mapRect(r);
        return r;
    }

    @Test
    public void effectStaysOneLockedLayerForNonProUsers() throws Exception {
        open("effect.png");
        tool(3, 0); // styles, effects
        waitLevel2(1);
        click(R.id.rv_level2, 0);
        click(R.id.rv_level2, 0);
        // The second pick replaces the first as the back layer (order 3), last in the list.
        assertEquals(2, layers().getCount());
        assertEquals(3, layers().getLayer(1).getOrder());
        // The panel holds two views, the photo and the single effect layer.
        assertEquals(2, ((ViewGroup) editor.findViewById(R.id.include_panel)).getChildCount());
        waitFor(() -> list().getChildCount() == 2);
        // Selecting the effect row leaves the effect layer not clickable, so it cannot be moved on
        // the panel.
        list().performItemClick(list().getChildAt(1), 1, 1);
        assertFalse(layer(1).isClickable());
    }

    @Test
    public void paintingIsAddedAsALayer() throws Exception {
        open("paint.png");
        tool(2, 2);
        Dialog paint = ShadowDialog.getLatestDialog();
        assertTrue(paint.getWindow().getAttributes().verticalMargin < 1); // a fraction of the height
        ViewGroup swatches = (ViewGroup) paint.findViewById(R.id.paint_colors);
        // The stroke runs from (10, 10) to (110, 110) through (60, 60), while (100, 20) lies off
        // it and stays transparent.
        swatches.getChildAt(2).performClick(); // red
        View drawing = paint.findViewById(R.id.drawing);
        touch(drawing, MotionEvent.ACTION_DOWN, 10, 10);
        touch(drawing, MotionEvent.ACTION_MOVE, 60, 60);
        touch(drawing, MotionEvent.ACTION_UP, 110, 110);
        paint.findViewById(R.id.save_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The save button asks for confirmation, and only the positive button adds the painting as
        // a layer.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, layers().getCount());
        // The swatch's tag holds its colour as a string, which Color.parseColor reads.
        assertTrue(near(bitmap(1).getPixel(60, 60), Color.parseColor(swatches.getChildAt(2).getTag().toString())));
        assertEquals(0, Color.alpha(bitmap(1).getPixel(100, 20)));
    }

    @Test
    public void lastBorderFramesTheSavedPhoto() throws Exception {
        open("border.png");
        tool(1, 0);
        waitLevel2(4); // "no photo" and three borders
        // Picks the third border; pixel (1, 1) of the saved photo lies in the frame.
        click(R.id.rv_level2, 3);
        assertTrue(near(save().getPixel(1, 1), 0xFF1E88E5));
    }

    @Test
    public void marginSliderInsetsThePhoto() throws Exception {
        open("margin.png");
        View root = editor.findViewById(R.id.root_layer);
        int width = root.getWidth();
        tool(2, 4);
        final View slider = editor.findViewById(R.id.root_margin_size_width);
        waitFor(() -> slider.getWidth() > 0);
        slide(slider, 0.6f); // -300 + 0.6 * 600 = 60 px on each side
        assertEquals(60, ((FrameLayout.LayoutParams) root.getLayoutParams()).leftMargin);
        // Insetting 60 px on each side shrinks the root by 120 px once it is laid out again.
        waitFor(() -> root.getWidth() == width - 120);
    }

    @Test
    public void opacitySliderFadesTheSelectedLayer() throws Exception {
        open("opacity.png");
        layerMenu(0, 3);
        View slider = editor.findViewById(R.id.slider_opacity);
        assertEquals(View.VISIBLE, slider.getVisibility());
        waitFor(() -> slider.getWidth() > 0);
        slide(slider, 0.5f);
        // Half of the full 255 alpha is 127.5, which is taken as 128.
        assertEquals(128, layer(0).getImageAlpha());
    }

    @Test
    public void rotateAndFlipTurnTheLayerBitmap() throws Exception {
        open("turn.png");
        layerMenu(0, 0);
        // Rotating the 80 by 40 photo gives 40 by 80.
        assertEquals(40, bitmap(0).getWidth());
        assertEquals(80, bitmap(0).getHeight());
        assertTrue(near(bitmap(0).getPixel(20, 5), Color.RED)); // the left half is now on top
        layerMenu(0, 1);
        // Entry 1 flips vertically, so the blue half moves to the top.
        assertTrue(near(bitmap(0).getPixel(20, 5), Color.BLUE));
        layer(0).setImageDrawable(null); // as a server layer before its image arrives
        // Rotating a layer that has no drawable leaves it without one, instead of failing.
        layerMenu(0, 0);
        assertEquals(null, layer(0).getDrawable());
    }

    @Test
    public void dragSortsTheLayersAndTheirStacking() throws Exception {
        open("sort.png");
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Each added layer goes to the end of the list as layers 1 and 2, and the last one added
        // becomes the selected layer.
        editor.addBitmapLayer(b, false);
        editor.addBitmapLayer(b, false);
        LayerImageView a = layer(1), c = layer(2);
        waitFor(() -> list().getChildCount() == 3);
        ListView list = list();
        // A long click on row 2 starts the drag, and dropping it on row 1 swaps the two layers in
        // the list.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() / 2, list.getChildAt(2).getTop() + 2);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() / 2, list.getChildAt(1).getTop() + 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(c, layer(1));
        assertEquals(a, layer(2));
        ViewGroup panel = (ViewGroup) editor.findViewById(R.id.include_panel);
        // Layer a, now last in the list, is also the panel's last child, so it is drawn on top.
        assertEquals(a, panel.getChildAt(panel.getChildCount() - 1));
    }

    @Test
    public void deleteRemovesTheLayerAndSelectsTheNewLast() throws Exception {
        open("delete.png");
        editor.addBitmapLayer(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), false);
        editor.addBitmapLayer(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), false);
        LayerImageView gone = layer(2);
        assertEquals(2, editor.getSelectedLayerIndex());
        // Deleting the selected last layer moves the selection to the new last layer and removes
        // its view from the panel.
        layerMenu(2, 4);
        assertEquals(2, layers().getCount());
        assertEquals(1, editor.getSelectedLayerIndex());
        assertEquals(-1, ((ViewGroup) editor.findViewById(R.id.include_panel)).indexOfChild(gone));
        layerMenu(1, 4);
        // Deleting down to no layers is allowed.
        layerMenu(0, 4); // the last one left
        assertEquals(0, layers().getCount());
    }

    @Test
    public void saveOfAPhotoInsetToNothingSaysItFailedAndStays() throws Exception {
        open("inset.png");
        View root = editor.findViewById(R.id.root_layer);
        tool(2, 4);
        final View slider = editor.findViewById(R.id.root_margin_size_width);
        waitFor(() -> slider.getWidth() > 0);
        slide(slider, 1f); // 300 px on each side leave nothing to draw
        editor.addBitmapLayer(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), false);
        // With zero width there is nothing to draw, so the save fails: the progress view is
        // hidden, the error toast shows and the editor stays open.
        waitFor(() -> root.getWidth() == 0);
        editor.findViewById(R.id.btn_save_photo).performClick();
        waitFor(() -> editor.findViewById(R.id.layout_progress_save).getVisibility() == View.GONE);
        assertEquals(editor.getString(R.string.videobb_error), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void editorClosesWhenItsFolderCannotBeMade() throws Exception {
        File dir = new File(StoragePaths.APP_DIR), kept = new File(dir.getPath() + ".kept");
        // The folder is moved aside and a plain file is put in its place, so the editor cannot
        // create its folder; finally puts the folder back.
        dir.renameTo(kept);
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile()); // a file where the folder goes
        try {
            assertTrue(Robolectric.buildActivity(VideoBBPhotoEditActivityVideoBB.class).setup().get().isFinishing());
        } finally {
            dir.delete();
            kept.renameTo(dir);
        }
    }

    @Test
    public void saveWritesEachEditedPhotoAndReturnsTheList() throws Exception {
        // Two photos: the first save moves on to the second item, and the second save returns both
        // items.
        open("one.png", "two.png");
        Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        editor.addBitmapLayer(b, false);
        // Save writes the edited photo and moves on to the next item.
        editor.findViewById(R.id.btn_save_photo).performClick();
        waitFor(() -> layers().getCount() == 1 && bitmap(0) != null);
        assertFalse(editor.isFinishing());
        // On the last item it writes that one too and returns the list.
        editor.addBitmapLayer(b, false);
        editor.findViewById(R.id.btn_save_photo).performClick();
        waitFor(() -> editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        ArrayList<VideoItem> items = shadowOf(editor).getResultIntent().getParcelableArrayListExtra(Constants.VIDEO_ITEMS);
        assertEquals(2, items.size());
        for (VideoItem item : items) {
            File saved = new File(item.getUri().getPath());
            // Each saved file is named with the IMG_ prefix and is not empty.
            assertTrue(saved.getName().startsWith("IMG_"));
            assertTrue(saved.length() > 0);
        }
    }

    @Test
    public void backgroundTakesThePickedColourTheServerImageAndTheBlur() throws Exception {
        open("bg.png");
        View panel = editor.findViewById(R.id.bg_panel);
        click(R.id.rv_groups_edit_img, 0);
        waitLevel2(4); // delete, colour picker, the server's two backgrounds
        click(R.id.rv_level2, 1);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // From white, full saturation gives red.
        SeekBar saturation = (SeekBar) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(2);
        touch(saturation, MotionEvent.ACTION_DOWN, saturation.getWidth() - 1, 5);
        touch(saturation, MotionEvent.ACTION_UP, saturation.getWidth() - 1, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, ((ColorDrawable) panel.getBackground()).getColor());
        click(R.id.rv_level2, 2); // bg_01, 16 px, is tiled
        waitFor(() -> panel.getBackground() instanceof BitmapDrawable);
        assertEquals(16, ((BitmapDrawable) panel.getBackground()).getBitmap().getWidth());
        // The blur tool puts a blurred copy of the 80 px photo behind it, where red and blue mix
        // in the middle.
        tool(2, 3);
        Bitmap blur = ((BitmapDrawable) panel.getBackground()).getBitmap();
        assertEquals(80, blur.getWidth());
        int mid = blur.getPixel(40, 20); // red and blue mixed
        assertTrue(Color.red(mid) > 60 && Color.blue(mid) > 60);
    }

    @Test
    public void albumAndCameraPhotosBecomeLayers() throws Exception {
        open("pick.png");
        editor.findViewById(R.id.btn_pick_album).performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The album pick wraps an ACTION_PICK intent in a chooser and uses request code 1.
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = new File("stubs/content/Background/bg_02.png").getAbsoluteFile(); // 160 px wide
        returned(pick, new Intent().setData(Uri.fromFile(picked)), 160);
        // For apps targeting API < 30 Android has a file:// camera output scanned by the media
        // store, which Robolectric lacks; from 30 on the uri is passed as it is.
        editor.getApplicationInfo().targetSdkVersion = 30;
        editor.findViewById(R.id.btn_pick_camera).performClick();
        IntentForResult shot = shadowOf(editor).getNextStartedActivityForResult();
        // The camera intent uses request code 2 and names its output uri.
        assertEquals(2, shot.requestCode);
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's work is imitated by moving a generated 80 px photo onto the output path the
        // intent named.
        assertTrue(new File(photo("camera.png").getPath()).renameTo(new File(out.getPath())));
        returned(shot, null, 80);
    }

    /** Returns a picture to the editor and presses OK in the preview it opens. */
    private void returned(IntentForResult started, Intent data, int width) throws Exception {
        // The returned picture should become one more layer, the last one, at index count - 1.
        int count = layers().getCount() + 1;
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, data);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        preview.findViewById(R.id.btn_border_ok).performClick();
        waitFor(() -> layers().getCount() == count && bitmap(count - 1) != null);
        assertEquals(width, bitmap(count - 1).getWidth());
    }

    @Test
    public void captionIsSetThenHiddenFromItsMenu() throws Exception {
        open("caption.png");
        tool(2, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The caption dialog hides the next-background button.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_next).getVisibility());
        ((EditText) dialog.findViewById(R.id.ed_content)).setText("Hi");
        dialog.findViewById(R.id.btn_apply).performClick();
        TextView caption = (TextView) editor.findViewById(R.id.tv_caption_field);
        assertEquals("Hi", caption.getText().toString());
        assertEquals(View.VISIBLE, caption.getVisibility());
        caption.performClick();
        // Entry 1 of the caption's popup hides the caption.
        popup(1);
        assertEquals(View.GONE, caption.getVisibility());
    }
}
