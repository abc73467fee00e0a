// Stands in for PhotoView's OnPhotoTapListener under the name the app's PhotoView fork gives it.
package gesture;

import android.widget.ImageView;

public interface PhotoTapListener {
    /**
     * x and y are fractions (0..1) of the displayed drawable.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
