/*
 * Draws everything in onDraw from the view's current size, its padding and the clamped progress.
 * setProgress is the only input and triggers a redraw. Paint colours, the text size and the gap
 * are fixed in the constructor and scaled by screen density.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The picture's progress: a rounded bar filled to the percentage, with the percentage drawn after
 * the filled part. gapCount is the gap between bar and text, in pixels.
 */
public class NumberProgressBar extends View {

    private int progress = 0;
    private int gapCount;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // 4 dp rounded to whole pixels; at density 2.75 this is 11 px.
        gapCount = Math.round(4 * density);
        reachedPaint.setColor(Color.parseColor("#01CB00"));
        unreachedPaint.setColor(Color.parseColor("#E5E5E5"));
        textPaint.setColor(Color.parseColor("#01CB00"));
        textPaint.setTextSize(12 * density);
    }

    public int getGapCount() {
        return gapCount;
    }

    /**
     * Percent, kept within 0..100.
     */
    public void setProgress(int progress) {
        // Out-of-range values are pinned, so 120 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        // The bar is a third of the view height, capped at 6 dp; a 30 px tall view at density 2
        // gets min(10, 12) = 10 px.
        float barHeight = Math.min(getHeight() / 3f, 6 * getResources().getDisplayMetrics().density);
        float top = (getHeight() - barHeight) / 2f;
        // The bar takes the width left after padding, label and gap, and is 0 rather than negative
        // when the view is too narrow. Example: width 300, no padding, a 24 px label and a gap of
        // 8 give a 268 px bar, and 50% fills 134 px.
        float barWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - textWidth - gapCount);
        float left = getPaddingLeft();
        float reached = barWidth * progress / 100f;
        rect.set(left, top, left + barWidth, top + barHeight);
        // The grey track is drawn first so the filled part paints over it; a corner radius of half
        // the height gives round ends.
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, unreachedPaint);
        rect.set(left, top, left + reached, top + barHeight);
        canvas.drawRoundRect(rect, barHeight / 2, barHeight / 2, reachedPaint);
        // Puts the text's vertical middle on the view's centre: with ascent -10 and descent 3 the
        // baseline sits 3.5 px below centre.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, left + barWidth + gapCount, baseline, textPaint);
    }
}
