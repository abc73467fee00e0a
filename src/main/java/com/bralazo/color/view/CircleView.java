/*
 * Draws a colour swatch: a filled circle in a chosen colour and an optional centred label. While
 * selected, it also draws a progress ring made of a grey track and a green arc starting at 12
 * o'clock. onSizeChanged sets the radius and ring rectangle that onDraw uses. setProgress,
 * setColor and setText only store values, which appear at the next redraw. setSelected goes
 * through View's own selection, which redraws when the state changes.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.qybteck.color.by.number.paint.R;

import app.util.ColorUtils;
import app.util.DensityUtil;

public class CircleView extends View {
    private boolean selected = false;
    private float progress = 0f; // 0-100
    private Paint ringPaint;
    private Paint fillPaint;
    private TextPaint textPaint;

    private RectF ringRect;
    private float width, height;
    private float strokeWidth;
    private float radius;
    private int trackColor;
    private int progressColor;
    private String text;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        strokeWidth = DensityUtil.dp2px(getContext(), 4);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.black));
        textPaint.setTextSize(DensityUtil.sp2px(getContext(), 15));
        textPaint.setTextAlign(Paint.Align.CENTER);

        progressColor = Color.parseColor("#01CB00");
        trackColor = Color.parseColor("#E5E5E5");
        progress = 0f;
    }

    /**
     * 设置进度（0-100）
     */
    public void setProgress(float progress) {
        // Values outside 0..100 are ignored and the previous progress is kept. For example, 120
        // leaves it unchanged.
        if (progress < 0 || progress > 100) return;
        this.progress = progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The fill radius is half the width minus the stroke width, so the fill stays inside the
        // ring whether or not the ring is drawn.
        canvas.drawCircle(width / 2f, height / 2f, radius, fillPaint);

        if (selected) {
            ringPaint.setColor(trackColor);
            canvas.drawArc(ringRect, -90, 360, false, ringPaint);

            ringPaint.setColor(progressColor);
            // For example, 25% gives 90°, an arc from 12 o'clock to 3 o'clock.
            float sweepAngle = progress * 3.6f; // 将百分比转换为角度
            canvas.drawArc(ringRect, -90, sweepAngle, false, ringPaint);
        }

        // A null or empty label draws nothing, so a swatch with no text is just the circle.
        if (!TextUtils.isEmpty(text)) {
            float centerX = ringRect.centerX();
            float centerY = ringRect.centerY();
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // The baseline is centerY minus the average of top and bottom. With top −30 and bottom
            // 8, that is centerY + 11, which centres the glyphs on the ring's centre.
            int baseline = (int) (centerY - fontMetrics.top / 2 - fontMetrics.bottom / 2);
            canvas.drawText(text, centerX, baseline, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // The radius comes from the width alone, while the ring rectangle uses both width and
        // height.
        radius = w / 2f - strokeWidth;
        float padding = strokeWidth / 2;
        ringRect = new RectF(padding, padding, w - padding, h - padding);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        // The label colour follows the fill colour: white when ColorUtils.isDarkColor calls it
        // dark, black otherwise.
        if (ColorUtils.isDarkColor(color)) {
            textPaint.setColor(Color.WHITE);
        } else {
            textPaint.setColor(Color.BLACK);
        }
    }


    @Override
    public void setSelected(boolean selected) {
        // View's own selected state is updated too, which redraws the swatch when it changes.
        super.setSelected(selected);
        // onDraw reads this field, not View's state, to decide whether to draw the ring.
        this.selected = selected;
    }

    public void setText(String text) {
        this.text = text;
    }
}
