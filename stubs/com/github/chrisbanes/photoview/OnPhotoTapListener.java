// Stand-in for com.github.chrisbanes.photoview.OnPhotoTapListener (PhotoView 2.x).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    /**
     * x and y are fractions (0..1) of the displayed drawable.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
