/*
 * Spins itself with one lazily built ObjectAnimator on rotationY, shared by startFlip and
 * stopFlip, and stops it when it leaves the window.
 */
package com.bralazo.color.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The magic button: an image that keeps flipping around its vertical axis while shown.
 */
public class FlipImageView extends AppCompatImageView {

    private ObjectAnimator flipAnimator;

    public FlipImageView(Context context) {
        super(context);
    }

    public FlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startFlip() {
        // The animator is built once and reused: one full turn every 1.5 s, repeated without end.
        if (flipAnimator == null) {
            flipAnimator = ObjectAnimator.ofFloat(this, "rotationY", 0f, 360f);
            flipAnimator.setDuration(1500);
            flipAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        // A second startFlip while the view is spinning does not restart the turn from 0.
        if (!flipAnimator.isRunning()) {
            flipAnimator.start();
        }
    }

    public void stopFlip() {
        if (flipAnimator != null) {
            flipAnimator.cancel();
        }
        // Cancel leaves the angle wherever the turn was, so it is set back to face forward.
        setRotationY(0f);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so without this it would keep running after the view is
        // gone.
        stopFlip();
        super.onDetachedFromWindow();
    }
}
