/*
 * Draws a grey track, a teal filled part and a round thumb placed linearly by the value, within a
 * range read from XML once and then fixed. Touches map the finger's x back to a value and notify
 * the listener only when that value changes.
 */
package com.entertaiment.bubbleLib.coolviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weldelix.videomaker.slideshow.MusicVideo.R;

/**
 * A horizontal slider for a whole number between sliderMin and sliderMax (XML attributes,
 * 0 and 255 by default). Dragging the thumb changes the value and tells the listener;
 * setValue only moves the thumb.
 */
public class BubbleChannelSlider extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final int min, max;
    /**
     * Starts at min. setValue clamps it, and onTouchEvent derives it from a 0..1 fraction, so it
     * never leaves [min, max].
     */
    private int value;
    private OnValueChangedListener listener;

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    public BubbleChannelSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BubbleChannelSlider);
        min = a.getInt(R.styleable.BubbleChannelSlider_sliderMin, 0);
        max = a.getInt(R.styleable.BubbleChannelSlider_sliderMax, 255);
        a.recycle();
        value = min;
        // Thumb radius of 10 dp. It also sets the track inset at each end, the stroke width (half
        // of it) and the requested height (three times it).
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    /** Clamps the value into the range; the listener is not told. */
    public void setValue(int value) {
        this.value = Math.max(min, Math.min(max, value));
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (radius * 3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // Linear map with the track inset by radius at both ends: width 220 px, radius 10, range
        // 0..255 and value 51 give 10 + 200 * 51 / 255 = 50.
        float x = radius + (getWidth() - 2 * radius) * (value - min) / (max - min);
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(0xFF26A69A);
        canvas.drawLine(radius, y, x, y, paint);
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Stops a scrolling parent from taking over the gesture once the finger is down on the
            // slider.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Inverse of the drawing map, clamped to 0..1 so a finger past either end pins the value;
        // x 110 on that 220 px view gives 0.5, and round(127.5) makes 128.
        float pos = Math.max(0, Math.min(1, (event.getX() - radius) / (getWidth() - 2 * radius)));
        int newValue = min + Math.round(pos * (max - min));
        if (newValue != value) {
            value = newValue;
            invalidate();
            if (listener != null) {
                listener.onValueChanged(value);
            }
        }
        // Consumes every event, so the slider keeps receiving the moves and the release of the
        // gesture it started.
        return true;
    }
}
