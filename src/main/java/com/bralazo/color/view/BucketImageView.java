/*
 * Shows a paint-bucket state. setFilled switches the image resource between an empty and a filled
 * bucket picture. While filled, onDraw paints two centred overlays on top of that image: a faint
 * white oval whose size is the rippleRadius fraction of the view, and a bucket icon at half the
 * view size. Each call to setRippleRadius redraws the view with the new oval size.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.qybteck.color.by.number.paint.R;

public class BucketImageView extends AppCompatImageView {

    private Paint ripplePaint;
    private float rippleRadius = 0f;  // 范围: 0~1，代表圆圈扩展的比例
    private boolean filled = false;
    private Drawable bucketDrawable;
    // 构造函数
    public BucketImageView(Context context) {
        super(context);
        init();
    }

    public BucketImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BucketImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ripplePaint.setColor(Color.parseColor("#1FFFFFFF"));  // 约12% 透明度的白色
        ripplePaint.setStyle(Paint.Style.FILL);
        // The icon drawable is loaded once and reused, and its bounds are recalculated on each
        // draw.
        bucketDrawable = getResources().getDrawable(R.drawable.ic_bucket, null);
    }

    public void setFilled(boolean filled) {
        // The flag is stored before the image changes, so the redraw that setImageResource
        // triggers already sees the new state.
        this.filled = filled;
        if (filled) {
            setImageResource(R.drawable.bucket_has);
        } else {
            setImageResource(R.drawable.bucket_empty);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // 画白色扩大的圆形（水波效果）
        if (filled && rippleRadius >= 0 && rippleRadius <= 1) {
            // Width and height are scaled separately, so the ripple is an ellipse that follows the
            // view's shape. For a 200×100 view at 0.5, it spans (50,25) to (150,75). Values
            // outside 0..1 skip the ripple but still draw the bucket.
            float radiusW = width * rippleRadius;
            float radiusH = height * rippleRadius;
            canvas.drawOval(
                    (width - radiusW)/2,
                    (height - radiusH)/2,
                    (width + radiusW)/2,
                    (height + radiusH)/2,
                    ripplePaint
            );
        }

        // 画水桶图标（如果 filled 为 true）
        if (filled) {
            float bucketScale = 0.5f; // 可以调节图标大小
            float bucketW = width * bucketScale;
            float bucketH = height * bucketScale;
            // For a 200×100 view, the icon occupies (50,25) to (150,75), half the size in each
            // direction and centred.
            bucketDrawable.setBounds(
                    (int)((width - bucketW)/2),
                    (int)((height - bucketH)/2),
                    (int)((width + bucketW)/2),
                    (int)((height + bucketH)/2)
            );
            bucketDrawable.draw(canvas);
        }

    }


    // 设置当前圆圈扩展比例
    public void setRippleRadius(float radius) {
        // The value is not clamped here, so an out-of-range radius simply hides the ripple until a
        // valid one is set.
        this.rippleRadius = radius;
        invalidate();
    }
}
