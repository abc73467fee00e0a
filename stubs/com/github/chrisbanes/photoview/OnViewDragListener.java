// Stand-in for com.github.chrisbanes.photoview.OnViewDragListener (PhotoView 2.x).
package com.github.chrisbanes.photoview;

public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
