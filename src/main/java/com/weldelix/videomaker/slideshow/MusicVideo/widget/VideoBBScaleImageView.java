/*
 * fit runs on each new image and each size change, setting the matrix to the centred fit and
 * remembering fitScale. onTouchEvent then edits that matrix by pointer deltas, clamping zoom
 * against fitScale. A new image or a resize discards any zoom or pan.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image fitted into the view; two fingers zoom it (1 to 5 times the fitted size) and
 * one finger pans it, all through the image matrix.
 */
public class VideoBBScaleImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private float fitScale = 1;
    private int lastCount;
    private float lastX, lastY, lastDist;

    public VideoBBScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) {
            return;
        }
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        fitScale = Math.min(getWidth() / w, getHeight() / h);
        matrix.setScale(fitScale, fitScale);
        matrix.postTranslate((getWidth() - w * fitScale) / 2, (getHeight() - h * fitScale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Without an image the touch is declined and passes on.
            return false;
        }
        int count = event.getPointerCount();
        float x = event.getX(0), y = event.getY(0), dist = 0;
        if (count > 1) {
            float dx = event.getX(1) - x, dy = event.getY(1) - y;
            x += dx / 2;
            y += dy / 2;
            dist = (float) Math.hypot(dx, dy);
        }
        // A changed pointer count only records a new baseline, so adding or lifting a finger
        // causes no jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (count > 1 && lastDist > 0) {
                float[] v = new float[9];
                matrix.getValues(v);
                // MSCALE_X is the current scale because the matrix only ever holds uniform scale
                // and translation. Example: fit 0.5, current 2.4 and fingers spreading by 1.1
                // would give 2.64, which is clamped to 2.5, so postScale applies 2.5/2.4.
                float scale = Math.max(fitScale, Math.min(5 * fitScale, v[Matrix.MSCALE_X] * dist / lastDist));
                matrix.postScale(scale / v[Matrix.MSCALE_X], scale / v[Matrix.MSCALE_X], x, y);
            }
            setImageMatrix(matrix);
        }
        lastCount = count;
        lastX = x;
        lastY = y;
        lastDist = dist;
        return true;
    }
}
