/*
 * Builds a dialog whose three seek bars edit a colour in HSV. The constructor reads the starting
 * colour into the bars. Each user move rebuilds the colour from all three bars, repaints the
 * preview and gradients through showColor, and tells the listener. The buttons and a cancel end in
 * onColorPicked or onCancel, followed by onDismiss. showColor needs the bars and preview built
 * before its first call.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A colour picker built in code: a preview over three bars for hue, saturation and value, each
 * showing its own gradient. Colours are opaque; the alpha flag is accepted but not offered.
 */
public class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener,
        DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    private final ColorPickListener listener;
    private final SeekBar[] bars = new SeekBar[3];
    private final View preview;
    private final AlertDialog dialog;
    /**
     * The colour last shown and reported; it is always opaque, since the constructor sets full
     * alpha and HSVToColor returns full alpha.
     */
    private int color;

    /** Every method does nothing until overridden, so each caller picks the ones it needs. */
    public static abstract class ColorPickListener {
        public void onColorPicked(ColorPickerDialog dialog, int color) {
        }

        public void onCancel(ColorPickerDialog dialog) {
        }

        public void onColorChanged(ColorPickerDialog dialog, int color) {
        }

        public void onDismiss(ColorPickerDialog dialog) {
        }
    }

    public ColorPickerDialog(Context context, int initialColor, boolean supportsAlpha,
            ColorPickListener listener) {
        this.listener = listener;
        // Forces full alpha: 0x80FF0000 becomes 0xFFFF0000.
        color = initialColor | 0xFF000000;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // 16 dp in pixels; the preview is three pads tall, and each bar is two pads tall with one
        // pad above it.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        preview = new View(context);
        root.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad);
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(i == 0 ? 360 : 100);
            // Hue maps to 0..360, and saturation and value to 0..100, so pure red gives 0, 100,
            // 100. These setProgress calls reach onProgressChanged with fromUser false, which
            // leaves color untouched.
            bars[i].setProgress(Math.round(i == 0 ? hsv[0] : hsv[i] * 100));
            bars[i].setOnSeekBarChangeListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 2 * pad);
            params.topMargin = pad;
            root.addView(bars[i], params);
        }
        // The hue gradient never changes, so it is set once here, while showColor repaints the
        // other two.
        bars[0].setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
                        Color.MAGENTA, Color.RED}));
        showColor();
        dialog = new AlertDialog.Builder(context).setView(root)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setOnCancelListener(this).create();
        dialog.setOnDismissListener(this);
    }

    public void showDialog() {
        dialog.show();
    }

    // Paints the preview and the saturation and value gradients for the current hue.
    private void showColor() {
        float h = bars[0].getProgress(), s = bars[1].getProgress() / 100f, v = bars[2].getProgress() / 100f;
        preview.setBackgroundColor(color);
        // The saturation bar runs from the grey of the current hue and value to the full colour,
        // and the value bar runs from black to the colour at full brightness.
        bars[1].setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {Color.HSVToColor(new float[] {h, 0, v}), Color.HSVToColor(new float[] {h, 1, v})}));
        bars[2].setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {Color.BLACK, Color.HSVToColor(new float[] {h, s, 1})}));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves rebuild the colour, so the initial colour is kept exactly instead of
        // being replaced by its rounded HSV.
        if (fromUser) {
            color = Color.HSVToColor(new float[] {bars[0].getProgress(),
                    bars[1].getProgress() / 100f, bars[2].getProgress() / 100f});
            showColor();
            listener.onColorChanged(this, color);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // The negative button reports a cancel, the same as backing out.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            listener.onColorPicked(this, color);
        } else {
            listener.onCancel(this);
        }
    }

    @Override
    public void onCancel(DialogInterface d) {
        listener.onCancel(this);
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // AlertDialog buttons and a cancel both dismiss the dialog, so this always comes after
        // onColorPicked or onCancel.
        listener.onDismiss(this);
    }
}
