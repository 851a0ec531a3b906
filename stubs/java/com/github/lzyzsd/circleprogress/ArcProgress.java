// Stand-in for the CircleProgress view com.github.lzyzsd.circleprogress.ArcProgress: an open arc
// filled up to the progress (0-100), with the percent in the middle and a text below it.
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {
    private static final float ARC_ANGLE = 270f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int progress;
    private String bottomText;

    /**
     * None of ArcProgress's own attributes in attrs (colours, stroke width, texts) are read here,
     * unlike the library view, so only the setters change what is drawn.
     */
    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        arc.set(stroke, stroke, size - stroke, size - stroke);
        arc.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        float start = 270 - ARC_ANGLE / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, start, ARC_ANGLE, false, paint);
        paint.setColor(Color.rgb(66, 145, 241));
        canvas.drawArc(arc, start, ARC_ANGLE * progress / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 4);
        canvas.drawText(progress + "%", arc.centerX(), arc.centerY() + size / 12, paint);
        if (bottomText != null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(size / 12);
            canvas.drawText(bottomText, arc.centerX(), arc.bottom - stroke, paint);
        }
    }
}
