/*
 * Keeps one Matrix as the image transform. setImageDrawable and setImageResource mark a new image
 * as pending, place centres and scales it once the view has a size, and onTouchEvent edits the
 * same matrix step by step from pointer deltas. The first flag decides whether a new image is
 * placed afresh or inherits the current transform, shifted so its centre stays put.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One layer of a stack of full-size views in a FrameLayout. Its image position lives in the image
 * matrix: with touch on, one finger moves the image and two fingers scale and rotate it. With
 * touch off, touches fall through to the layers below. The caller adds the view to the parent.
 */
public class LayerImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final boolean fill;
    private boolean touch;
    private boolean first = true;
    /**
     * Set by a new image while first is on, and cleared by place once it has run.
     */
    private boolean pending;
    private int lastCount;
    private float lastX, lastY, lastDist, lastAngle;

    /**
     * With fill on, each new image is scaled to fit the parent; otherwise it keeps its own size
     * unless larger. Either way it is centred.
     */
    public LayerImageView(Context context, FrameLayout parent, boolean isTouch, boolean fill) {
        super(context);
        this.touch = isTouch;
        this.fill = fill;
        setScaleType(ScaleType.MATRIX);
    }

    public LayerImageView(Context context, FrameLayout parent, boolean isTouch) {
        this(context, parent, isTouch, true);
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    /**
     * While first is on, every new image is placed in the middle of the parent. With it off, a
     * new image keeps the current transform (a rotated or flipped copy turns in place).
     */
    public void setFirst(boolean first) {
        this.first = first;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable old = getDrawable();
        // A BitmapDrawable made without resources reports its size at 160 dpi.
        if (drawable instanceof BitmapDrawable)
            ((BitmapDrawable) drawable).setTargetDensity(getResources().getDisplayMetrics());
        super.setImageDrawable(drawable);
        pending = first;
        // Example: old 400x300 and new 300x400 after a quarter turn give preTranslate(50, -50) in
        // image space, which moves the new centre (150,200) onto the old one (200,150); the rest
        // of the matrix keeps its scale and rotation.
        if (!first && old != null && drawable != null) {
            // A turned copy keeps the old one's centre and scale.
            matrix.preTranslate((old.getIntrinsicWidth() - drawable.getIntrinsicWidth()) / 2f,
                    (old.getIntrinsicHeight() - drawable.getIntrinsicHeight()) / 2f);
            setImageMatrix(matrix);
        }
        place();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Marked pending here as well, so a resource image is placed the same way.
        pending = first;
        place();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // place only does work while a placement is pending, so a resize keeps a transform the
        // user has made; a width of 0 means not laid out yet.
        place();
    }

    // Runs once per new image, as soon as the view has a size.
    private void place() {
        Drawable d = getDrawable();
        if (!pending || d == null || getWidth() == 0) {
            return;
        }
        pending = false;
        float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        // Example: a 1080x1920 view and a 2000x1000 image give scale 0.54, a 1080x540 image
        // shifted down 690. With fill off, a 500x400 image stays at scale 1 and is placed at (290,
        // 760).
        float scale = Math.min(getWidth() / w, getHeight() / h);
        if (!fill) {
            scale = Math.min(scale, 1);
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Works on the centre, distance and angle of the first two pointers. A move applies the change
     * since the last event; when the pointer count changes, the gesture starts again from there.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch) {
            // Returning false lets the touch reach the views underneath in the FrameLayout.
            return false;
        }
        int count = event.getPointerCount();
        float x = event.getX(0), y = event.getY(0), dist = 0, angle = 0;
        if (count > 1) {
            float dx = event.getX(1) - x, dy = event.getY(1) - y;
            x += dx / 2;
            y += dy / 2;
            dist = (float) Math.hypot(dx, dy);
            angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        }
        // Only a move with the same pointer count applies a delta. When a second finger lands or
        // one lifts, the count differs, so the next event only records a new baseline instead of
        // jumping.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            matrix.postTranslate(x - lastX, y - lastY);
            // lastDist is 0 when the baseline came from a single-finger event, which guards the
            // division. Example: fingers 200 px apart at 30 degrees moving to 220 px at 40 degrees
            // scale by 1.1 and turn 10 degrees about their midpoint.
            if (count > 1 && lastDist > 0) {
                matrix.postScale(dist / lastDist, dist / lastDist, x, y);
                matrix.postRotate(angle - lastAngle, x, y);
            }
            setImageMatrix(matrix);
        }
        lastCount = count;
        lastX = x;
        lastY = y;
        lastDist = dist;
        lastAngle = angle;
        return true;
    }
}
