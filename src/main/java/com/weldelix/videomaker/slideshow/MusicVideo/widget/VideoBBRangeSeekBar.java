/*
 * setRange fixes the absolute range and resets the thumbs. onTouchEvent turns the touch x into a
 * fraction, moves one thumb and may report to the listener with values built by valueAt, while
 * onDraw and xOf turn the fractions back into pixels. setRange must be called before the listener
 * can hear a touch, since valueAt reads absMin and absMax.
 */
package com.weldelix.videomaker.slideshow.MusicVideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a sub-range of an absolute range. Thumb positions are kept as
 * fractions 0..1 of the bar and reported as whole numbers of the type given to setRange.
 */
public class VideoBBRangeSeekBar<T extends Number> extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius, 12 dp in pixels; the track is inset by it so the thumbs never leave the view.
     */
    private final float radius;
    private T absMin, absMax;
    private double minPos = 0, maxPos = 1;
    /**
     * Chosen on the down event and kept for the rest of the gesture.
     */
    private boolean draggingMin;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeChanged(VideoBBRangeSeekBar<?> bar, T minValue, T maxValue);
    }

    public VideoBBRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 12 * getResources().getDisplayMetrics().density;
    }

    /** Sets the absolute range and puts the thumbs at both ends. */
    public void setRange(T min, T max) {
        absMin = min;
        absMax = max;
        minPos = 0;
        maxPos = 1;
        invalidate();
    }

    public void setNotifyWhileDragging(boolean notify) {
        notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    // Rounds the value at a bar fraction and boxes it as the range's own type.
    @SuppressWarnings("unchecked")
    private T valueAt(double pos) {
        double min = absMin.doubleValue();
        // Example: range 0..10000 at fraction 0.25 gives 2500. Double and Float ranges are rounded
        // too, so a 0.0..1.0 range reports only 0 or 1.
        long v = Math.round(min + pos * (absMax.doubleValue() - min));
        Number n;
        if (absMin instanceof Long) {
            n = v;
        } else if (absMin instanceof Double) {
            n = (double) v;
        } else if (absMin instanceof Float) {
            n = (float) v;
        } else {
            n = (int) v;
        }
        return (T) n;
    }

    private float xOf(double pos) {
        // Width 600 and radius 36 give a track from 36 to 564, where fraction 0.5 lands at 300.
        return (float) (radius + pos * (getWidth() - 2 * radius));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is three radii when the layout lets the view choose.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawLine(xOf(minPos), y, xOf(maxPos), y, paint);
        canvas.drawCircle(xOf(minPos), y, radius, paint);
        canvas.drawCircle(xOf(maxPos), y, radius, paint);
    }

    /**
     * A touch takes the nearer thumb and keeps it on its own side of the other one. The listener
     * hears each move when notify-while-dragging is on, and always the release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The same mapping as xOf in reverse, clamped, so a touch left of the track start gives 0.
        double pos = Math.max(0, Math.min(1, (event.getX() - radius) / (getWidth() - 2 * radius)));
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The nearer thumb wins and a tie goes to the max thumb. When the thumbs sit together
            // and the touch is left of them, the min thumb is taken, since the max cannot move
            // below the min.
            draggingMin = Math.abs(pos - minPos) < Math.abs(pos - maxPos)
                    || (pos < minPos && minPos == maxPos);
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (draggingMin) {
            minPos = Math.min(pos, maxPos);
        } else {
            maxPos = Math.max(pos, minPos);
        }
        invalidate();
        if (listener != null && (notifyWhileDragging || action == MotionEvent.ACTION_UP)) {
            listener.onRangeChanged(this, valueAt(minPos), valueAt(maxPos));
        }
        return true;
    }
}
