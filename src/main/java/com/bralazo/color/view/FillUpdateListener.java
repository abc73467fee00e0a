package com.bralazo.color.view;

import android.animation.ValueAnimator;

/**
 * Update listener of a region's fill animation; the editor supplies onAnimationUpdate.
 */
public abstract class FillUpdateListener implements ValueAnimator.AnimatorUpdateListener {
}
