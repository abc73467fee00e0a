// Stands in for PhotoView's OnScaleChangedListener under the name the app's PhotoView fork gives it.
package gesture;

public interface ScaleChangeListener {
    void onScaleChanged(float scaleFactor, float focusX, float focusY);
}
