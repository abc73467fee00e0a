// Stands in for PhotoView's OnOutsidePhotoTapListener as the app's PhotoView fork has it (with coordinates).
package gesture;

import android.widget.ImageView;

public interface OutsidePhotoTapListener {
    /**
     * x and y are fractions of the displayed drawable, outside 0..1 on at least one axis.
     */
    void onOutsidePhotoTap(ImageView imageView, float x, float y);
}
