/*
 * Draws a round tip bubble made of a gradient-filled circle, an icon inside it, a short text
 * centred in part of the icon, and a ring on the edge. init creates the paints and fixes the ring
 * colours and progress, so the ring is a full white circle. onSizeChanged derives every shape and
 * the text size from the view size. onDraw only reads those values, so it relies on a size change
 * having happened first. setText and setColor store their value and request a redraw.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.qybteck.color.by.number.paint.R;

import app.util.DensityUtil;

public class BubbleTipView extends View {
    /**
     * The sweep drawn is progress × 3.6 degrees, and init sets this to 100, which gives a full
     * circle.
     */
    private float progress = 0f; // 0-100
    private String text = "";
    private Paint ringPaint;
    private Paint fillPaint;
    private Paint textPaint;

    private RectF ringRect;
    private float width, height;
    private float strokeWidth;
    private float radius;
    private int trackColor;
    private int progressColor;
    private Rect iconBounds;
    private RectF textBounds;

    public BubbleTipView(Context context) {
        super(context);
        init();
    }

    public BubbleTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BubbleTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        // The 4dp stroke is used twice: as the ring's width, and to inset both the fill radius and
        // the ring rectangle.
        strokeWidth = DensityUtil.dp2px(getContext(), 4);
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(12);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        progressColor = Color.parseColor("#FFFFFF");
        trackColor = Color.parseColor("#FFFFFF");
        progress = 100f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(width / 2f, height / 2f, radius, fillPaint);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_tip);
        drawable.setBounds(iconBounds);
        drawable.draw(canvas);

        // The baseline offset is half the font box height minus its bottom. With top −30 and
        // bottom 8, the box is 38, so offY is 19 − 8 = 11, which puts the baseline 11px below the
        // box centre and centres the glyphs vertically.
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float offY = fontTotalHeight / 2 - fontMetrics.bottom;
        float newY = textBounds.centerY() + offY;
        canvas.drawText(text, textBounds.centerX(), newY, textPaint);

        ringPaint.setColor(trackColor);
        // The track is a full circle starting at 12 o'clock (−90°), and the progress arc is then
        // painted over it from the same point.
        canvas.drawArc(ringRect, -90, 360, false, ringPaint);

        ringPaint.setColor(progressColor);
        float sweepAngle = progress * 3.6f; // 将百分比转换为角度
        canvas.drawArc(ringRect, -90, sweepAngle, false, ringPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        // For w = 100 and an 8px stroke, the radius is 42, so the fill ends 8px from the edge. The
        // ring rectangle is inset 4px, so the stroke covers 0–8px and sits just outside the fill.
        radius = w / 2f - strokeWidth;
        float padding = strokeWidth / 2;
        ringRect = new RectF(padding, padding, w - padding, h - padding);

        int startColor = Color.parseColor("#FE729C");
        int endColor = Color.parseColor("#FFAEB4");
        // The gradient runs horizontally from the left edge to the right edge and is rebuilt at
        // every resize to match the new width.
        Shader gradient = new LinearGradient(0, h / 2f, w, h / 2f, startColor, endColor, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);

        float centerX = w / 2f;
        float centerY = h / 2f;
        // The icon is a square with half-side 0.8 × radius. With radius 42 around centre 50 that
        // is 33.6, and the int casts give bounds 16..83.
        float distance = radius * 0.8f;
        iconBounds = new Rect(
                (int) (centerX - distance),
                (int) (centerY - distance),
                (int) (centerX + distance),
                (int) (centerY + distance)
        );

        int iconWidth = iconBounds.width();
        int iconHeight = iconBounds.height();
        // These fractions shrink the icon box into the area where the text goes. For a 67px icon
        // at 16..83, the text box spans 36.1..61.56 across and 32.75..57.54 down.
        float leftOffset = 0.30f;
        float topOffset = 0.25f;
        float rightOffset = 0.32f;
        float bottomOffset = 0.38f;

        textBounds = new RectF(
                iconBounds.left + iconWidth * leftOffset,
                iconBounds.top + iconHeight * topOffset,
                iconBounds.right - iconWidth * rightOffset,
                iconBounds.bottom - iconHeight * bottomOffset
        );

        // The text size is 95% of the shorter side of the text box. For 25.46 × 24.79 that is
        // about 23.6px.
        float baseSize = Math.min(textBounds.width(), textBounds.height());
        textPaint.setTextSize(baseSize * 0.95f);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }


    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
