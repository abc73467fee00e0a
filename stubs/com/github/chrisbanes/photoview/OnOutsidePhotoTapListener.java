// Stand-in for com.github.chrisbanes.photoview.OnOutsidePhotoTapListener as the app's PhotoView fork has it (with coordinates).
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    /**
     * x and y are fractions of the displayed drawable, outside 0..1 on at least one axis.
     */
    void onOutsidePhotoTap(ImageView imageView, float x, float y);
}
