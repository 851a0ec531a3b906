/*
 * Touch events build a Path. On lift, or on every move while erasing, the path is drawn into
 * drawCanvas, which writes into canvasBitmap, and onDraw shows the bitmap plus any unfinished
 * path. drawCanvas exists only after the first onSizeChanged, so drawing and startNew need a
 * laid-out view. The brush, colour, alpha and erase setters all adjust the one drawPaint used for
 * both preview and commit.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.weldelix.videomaker.slideshow.MusicVideo.R;

/**
 * A finger-painting canvas. Strokes go into a bitmap the size of the view; the stroke in progress
 * is drawn on top until the finger lifts. Brush sizes are in dp and alpha is in percent, 0 to
 * 100. Erasing clears pixels of the bitmap as the finger moves.
 */
public class VideoBBDrawingView extends View {
    private final Path drawPath = new Path();
    private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint canvasPaint = new Paint(Paint.DITHER_FLAG);
    private Bitmap canvasBitmap;
    private Canvas drawCanvas;
    /**
     * Only stored for the caller; setting it does not change the stroke width.
     */
    private float lastBrushSize;
    private int paintAlpha = 100;
    private boolean erase;

    public VideoBBDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawPaint.setColor(Color.BLACK);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        // Until the brush chooser records one, the last brush size is the medium size.
        lastBrushSize = getResources().getInteger(R.integer.medium_size);
        setBrushSize(lastBrushSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change starts from a new, blank bitmap.
        canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawCanvas = new Canvas(canvasBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(canvasBitmap, 0, 0, canvasPaint);
        if (!erase) {
            canvas.drawPath(drawPath, drawPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
        // A new stroke begins at the touch point; the path was reset at the previous lift.
        case MotionEvent.ACTION_DOWN:
            drawPath.moveTo(x, y);
            break;
        case MotionEvent.ACTION_MOVE:
            drawPath.lineTo(x, y);
            // Erasing is applied piece by piece, since a clear cannot be previewed on top.
            if (erase) {
                drawCanvas.drawPath(drawPath, drawPaint);
                drawPath.reset();
                drawPath.moveTo(x, y);
            }
            break;
        case MotionEvent.ACTION_UP:
            drawPath.lineTo(x, y);
            // The finished stroke is committed to the bitmap and the preview path is emptied.
            drawCanvas.drawPath(drawPath, drawPaint);
            drawPath.reset();
            break;
        // Other actions, such as a cancel, return false and leave the path as it is.
        default:
            return false;
        }
        invalidate();
        return true;
    }

    /** Takes a colour string such as "#FF0000"; the current alpha is kept. */
    public void setColor(String newColor) {
        drawPaint.setColor(Color.parseColor(newColor));
        // parseColor gives full alpha for a six-digit string, so the stored percentage is applied
        // again.
        setPaintAlpha(paintAlpha);
    }

    public void setBrushSize(float newSize) {
        // dp to pixels: 10 at density 3 gives a 30 px stroke.
        drawPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newSize,
                getResources().getDisplayMetrics()));
    }

    public void setLastBrushSize(float lastSize) {
        lastBrushSize = lastSize;
    }

    public float getLastBrushSize() {
        return lastBrushSize;
    }

    public void setErase(boolean isErase) {
        erase = isErase;
        // CLEAR makes whatever the paint covers in the bitmap transparent; null goes back to
        // normal painting.
        drawPaint.setXfermode(isErase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
    }

    public void startNew() {
        // Clears every pixel of the bitmap to transparent.
        drawCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        invalidate();
    }

    public int getPaintAlpha() {
        return paintAlpha;
    }

    public void setPaintAlpha(int newAlpha) {
        paintAlpha = newAlpha;
        // Percent to 0..255: 100 gives 255, and 50 gives round(127.5) = 128.
        drawPaint.setAlpha(Math.round(newAlpha * 2.55f));
    }
}
