/*
 * Draws a circular progress ring: a full background circle and, over it, an arc whose sweep is
 * progress percent of 360 degrees, starting at twelve o'clock. Each setter triggers a redraw.
 */
package com.renvimex.io.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 描述：圆形进度条, a ring in the background colour with the progress drawn over it clockwise from the top.
 */
public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progressBarBgColor = Color.LTGRAY;
    private int progressColor = Color.RED;
    /**
     * Read as a percentage and not clamped, so values from 0 to 100 give an empty to a full ring.
     */
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgressBarBgColor(int progressBarBgColor) {
        this.progressBarBgColor = progressBarBgColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width, and insetting the oval by half of it keeps the ring
        // inside the view. For example, width 200 gives a 20-pixel stroke on an oval from 10 to
        // 190.
        float stroke = getWidth() / 10f;
        RectF oval = new RectF(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setStrokeWidth(stroke);
        paint.setColor(progressBarBgColor);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(progressColor);
        // Angle -90 is the top, so progress 25 sweeps 360*25/100 = 90 degrees, ending at three
        // o'clock. The float literal keeps the division from truncating.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
