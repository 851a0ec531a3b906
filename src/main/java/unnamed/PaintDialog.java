/*
 * Full-screen painting dialog hosted by an activity. onCreate inflates the layout, sizes the
 * window, marks the first palette button as the current color and starts the drawing view at the
 * medium brush. One click handler dispatches on view id and opens small child dialogs for brush
 * size, eraser size, opacity, and confirming a new or saved drawing; each of these changes the
 * shared drawing view. Saving copies the drawing into a bitmap and, when the host is the photo
 * edit activity, hands it over as a new layer before closing the whole dialog. The drawing view
 * and size fields are set only in onCreate, so the getters and click handlers rely on it having
 * run.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldelix.videomaker.slideshow.MusicVideo.R;
import com.weldelix.videomaker.slideshow.MusicVideo.ui.VideoBBPhotoEditActivityVideoBB;
import com.weldelix.videomaker.slideshow.MusicVideo.widget.VideoBBDrawingView;

public class PaintDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * The canvas that every tool dialog acts on; it is null until onCreate finds it in the
     * inflated layout.
     */
    private VideoBBDrawingView drawingView;
    /**
     * currPaint holds the palette button marked as selected; the other buttons are toolbar buttons
     * whose clicks all go to onClick.
     */
    private ImageButton currPaint, drawBtn, eraseBtn, newBtn, saveBtn, opacityBtn, backButton;
    /**
     * Brush widths read from integer resources in onCreate and shared by the brush chooser and the
     * eraser chooser.
     */
    private float smallSize, mediumSize, largeSize;
    /**
     * Host activity, used for resources, for building child dialogs and for handing back the saved
     * bitmap when it is the photo edit activity.
     */
    private Activity activity;

    public PaintDialog(Activity activity) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
    }

    public VideoBBDrawingView getDrawingView() {
        return drawingView;
    }

    public ImageButton getSelectedColorButton() {
        return currPaint;
    }

    /**
     * Only stores the reference; the pressed drawable is not moved between the old and new buttons
     * here, so any change of images is left to the caller.
     */
    public void setSelectedColorButton(ImageButton colorButton) {
        this.currPaint = colorButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root's XML layout parameters are not applied; the
        // window size is set explicitly below instead.
        LinearLayout paintLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.videobb_paint_dialog, null);
        setContentView(paintLayout);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Starts from the window's current attributes, so only width, height and margin change and
        // the theme's other settings are kept.
        params.copyFrom(getWindow().getAttributes());
        float scale = activity.getResources().getDisplayMetrics().density;
        // Converts 10 dp to pixels, rounded to the nearest whole number. At density 2.0 this gives
        // 20. The window takes its margin as a fraction of the screen height.
        int margin = (int) (10 * scale + 0.5f);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a 20 px margin on a screen 1920 px tall gives a fraction of about 0.0104.
        params.verticalMargin = margin / (float) activity.getResources().getDisplayMetrics().heightPixels;
        getWindow().setAttributes(params);

        drawingView = (VideoBBDrawingView) findViewById(R.id.drawing);

        LinearLayout paintColors = (LinearLayout) findViewById(R.id.paint_colors);
        // The first child of the palette row is taken as the starting color and given the pressed
        // drawable; this assumes that child is an ImageButton.
        currPaint = (ImageButton) paintColors.getChildAt(0);
        currPaint.setImageDrawable(activity.getResources().getDrawable(R.drawable.videobb_paint_pressed));

        // The integer resources are widened to float because the drawing view takes float sizes.
        smallSize = activity.getResources().getInteger(R.integer.small_size);
        mediumSize = activity.getResources().getInteger(R.integer.medium_size);
        largeSize = activity.getResources().getInteger(R.integer.large_size);

        drawBtn = (ImageButton) findViewById(R.id.draw_btn);
        drawBtn.setOnClickListener(this);

        // Each new dialog starts drawing at the medium size, whatever size was used last time.
        drawingView.setBrushSize(mediumSize);

        eraseBtn = (ImageButton) findViewById(R.id.erase_btn);
        eraseBtn.setOnClickListener(this);

        newBtn = (ImageButton) findViewById(R.id.new_btn);
        newBtn.setOnClickListener(this);

        saveBtn = (ImageButton) findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);

        opacityBtn = (ImageButton) findViewById(R.id.opacity_btn);
        opacityBtn.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.btn_pain_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch builds a new child dialog on every click; its listeners capture it as a
        // final local so they can dismiss it after applying the choice.
        if (view.getId() == R.id.draw_btn) {
            final Dialog brushDialog = new Dialog(activity);
            brushDialog.setTitle("Brush size:");
            brushDialog.setContentView(R.layout.videobb_brush_chooser);
            // Each size button turns erasing off, sets the stroke width, records it as the last
            // brush size and then closes the chooser.
            ImageButton smallBtn = (ImageButton) brushDialog.findViewById(R.id.small_brush);
            smallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawingView.setErase(false);
                    drawingView.setBrushSize(smallSize);
                    drawingView.setLastBrushSize(smallSize);
                    brushDialog.dismiss();
                }
            });
            ImageButton mediumBtn = (ImageButton) brushDialog.findViewById(R.id.medium_brush);
            mediumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawingView.setErase(false);
                    drawingView.setBrushSize(mediumSize);
                    drawingView.setLastBrushSize(mediumSize);
                    brushDialog.dismiss();
                }
            });
            ImageButton largeBtn = (ImageButton) brushDialog.findViewById(R.id.large_brush);
            largeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawingView.setErase(false);
                    drawingView.setBrushSize(largeSize);
                    drawingView.setLastBrushSize(largeSize);
                    brushDialog.dismiss();
                }
            });
            brushDialog.show();

        } else if (view.getId() == R.id.erase_btn) {
            // Reuses the brush chooser layout with the same three sizes, but switches erasing on
            // and leaves the last brush size untouched.
            final Dialog brushDialog = new Dialog(activity);
            brushDialog.setTitle("Eraser size:");
            brushDialog.setContentView(R.layout.videobb_brush_chooser);
            ImageButton smallBtn = (ImageButton) brushDialog.findViewById(R.id.small_brush);
            smallBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawingView.setErase(true);
                    drawingView.setBrushSize(smallSize);
                    brushDialog.dismiss();
                }
            });
            ImageButton mediumBtn = (ImageButton) brushDialog.findViewById(R.id.medium_brush);
            mediumBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawingView.setErase(true);
                    drawingView.setBrushSize(mediumSize);
                    brushDialog.dismiss();
                }
            });
            ImageButton largeBtn = (ImageButton) brushDialog.findViewById(R.id.large_brush);
            largeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawingView.setErase(true);
                    drawingView.setBrushSize(largeSize);
                    brushDialog.dismiss();
                }
            });
            brushDialog.show();

        } else if (view.getId() == R.id.new_btn) {
            // Asks before wiping: only Yes calls startNew, and Cancel leaves the drawing as it is.
            AlertDialog.Builder newDialog = new AlertDialog.Builder(activity);
            newDialog.setTitle("New drawing");
            newDialog.setMessage("Start new drawing (you will lose the current drawing)?");
            newDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    drawingView.startNew();
                    dialog.dismiss();
                }
            });
            newDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            newDialog.show();

        } else if (view.getId() == R.id.save_btn) {
            //save drawing
            AlertDialog.Builder saveDialog = new AlertDialog.Builder(activity);
            saveDialog.setTitle("Save drawing");
            saveDialog.setMessage("Save drawing to your photo?");
            saveDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The drawing cache must be enabled before getDrawingCache returns the
                    // rendered canvas; the bitmap is built from it before the cache is destroyed
                    // below.
                    drawingView.setDrawingCacheEnabled(true);
                    Bitmap temp = Bitmap.createBitmap(drawingView.getDrawingCache());
                    // The layer and done-mode calls run only when the host is the photo edit
                    // activity; with any other host the bitmap is not passed on, but the dialog
                    // still closes.
                    if (activity instanceof VideoBBPhotoEditActivityVideoBB)
                        ((VideoBBPhotoEditActivityVideoBB) activity).addBitmapLayer(temp, false);
                    if (activity instanceof VideoBBPhotoEditActivityVideoBB)
                        ((VideoBBPhotoEditActivityVideoBB) activity).setDoneMode(false);
                    drawingView.destroyDrawingCache();

                    // This resolves to PaintDialog's own dismiss, because the anonymous listener
                    // has none, so saving closes the whole paint screen and not only the
                    // confirmation.
                    dismiss();
                }
            });
            saveDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            saveDialog.show();
        } else if (view.getId() == R.id.opacity_btn) {
            final Dialog opacityDialog = new Dialog(activity);
            opacityDialog.setTitle("Opacity level:");
            opacityDialog.setContentView(R.layout.videobb_paint_opacity_chooser);

            final TextView valueText = (TextView) opacityDialog.findViewById(R.id.tv_opacity);
            // The bar runs from 0 to 100 and starts at the drawing view's current alpha, which is
            // also shown as a percentage; an alpha of 60 shows "60%" with the thumb at 60.
            final SeekBar seek = (SeekBar) opacityDialog.findViewById(R.id.seek_opacity);
            seek.setMax(100);
            int currentAlpha = drawingView.getPaintAlpha();
            valueText.setText(currentAlpha + "%");
            seek.setProgress(currentAlpha);

            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    valueText.setText(Integer.toString(progress) + "%");
                }
            });

            Button okButton = (Button) opacityDialog.findViewById(R.id.btn_ok_opacity);
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Writes the bar position back, unchanged, as the new paint alpha.
                    drawingView.setPaintAlpha(seek.getProgress());
                    opacityDialog.dismiss();
                }
            });

            opacityDialog.show();

        } else if (view.getId() == R.id.btn_pain_back) {
            // Closes without saving; whatever is on the canvas is not passed to the host.
            dismiss();
        }
    }
}
