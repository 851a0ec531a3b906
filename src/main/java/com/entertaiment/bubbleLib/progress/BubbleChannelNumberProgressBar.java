/*
 * Draws progress 0..100 as a pink line up to a label such as "42%", then the label, then a grey
 * line for the rest, so the label slides along with the value. The view asks for 1.5 times the 12
 * sp text size as its height.
 */
package com.entertaiment.bubbleLib.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat progress bar with the percentage written at the end of the reached part. The maximum is
 * 100.
 */
public class BubbleChannelNumberProgressBar extends View {
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public BubbleChannelNumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // Values outside 0..100 are clamped, so the label never runs off the view.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (paint.getTextSize() * 1.5f), heightMeasureSpec));
    }

    /** Reached bar, then the text, then the unreached bar, on one line through the middle. */
    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        float gap = paint.getTextSize() / 4;
        float y = getHeight() / 2f;
        // The space left after the label and its two gaps is split by the percentage: width 300, a
        // label 30 wide and gap 8 put textX at (300 - 30 - 16) * 50 / 100 = 127 for 50.
        float textX = (getWidth() - textWidth - 2 * gap) * progress / MAX;
        paint.setStrokeWidth(gap);
        paint.setColor(0xFFFF3D7F);
        if (textX > 0) {
            canvas.drawLine(0, y, textX, y, paint);
        }
        canvas.drawText(text, textX + gap, y - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(textX + textWidth + 2 * gap, y, getWidth(), y, paint);
    }
}
