/*
 * Animates a radius outward from 0 and, in dispatchDraw, clips the children to a circle of that
 * radius around the start point. startRipple, stopRipple and dispatchDraw share the animator, the
 * centre and the radius. A negative radius means there is no clip.
 */
package com.bralazo.color.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Reveals its children in a circle growing from a point over 2 s (the magic fill); outside a
 * ripple the children draw normally.
 */
public class RippleLayout extends FrameLayout {

    private static final long DURATION = 2000;
    private ValueAnimator animator;
    private float centerX;
    private float centerY;
    private float radius = -1;
    private final Path clipPath = new Path();

    public RippleLayout(Context context) {
        super(context);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts the reveal from (x, y), in this layout's pixels.
     */
    public void startRipple(float x, float y) {
        // Cancelling an earlier reveal first keeps two animators from writing radius at once.
        stopRipple();
        centerX = x;
        centerY = y;
        // The circle grows to the farthest corner so that it finally covers the whole layout; in a
        // 400 by 800 layout, a start at (100, 200) gives hypot(300, 600) ≈ 670.8.
        float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
        animator = ValueAnimator.ofFloat(0f, maxRadius);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            radius = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Runs on a normal end and also after cancel, removing the clip so the children
                // show in full.
                radius = -1;
                invalidate();
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        radius = -1;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (radius < 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // Save and restore keep the circular clip from affecting anything drawn after the
        // children.
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
