/*
 * Draws the normal image through super.onDraw and then, when the flag is set, a filled triangle
 * over it. The flag is the only state that changes after construction, and the paint is set up
 * once in init.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Cover image of a theme picture. For the zodiac theme (setConstellation(true)) a small triangle
 * marks the top-right corner of the cover.
 */
public class TriangleImageView extends AppCompatImageView {
    private boolean constellation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public TriangleImageView(Context context) {
        super(context);
        init();
    }

    public TriangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TriangleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(0xFF5BD9EC);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setConstellation(boolean constellation) {
        // Redraws only when the flag actually changes.
        if (this.constellation != constellation) {
            this.constellation = constellation;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (constellation) {
            // Each leg of the triangle is a fifth of the shorter side, so a 200 by 300 view gets
            // corners (160, 0), (200, 0) and (200, 40).
            float size = Math.min(getWidth(), getHeight()) * 0.2f;
            path.reset();
            path.moveTo(getWidth() - size, 0);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth(), size);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
