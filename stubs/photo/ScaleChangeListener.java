// Stands in for PhotoView's OnScaleChangedListener under the name EditActivity uses.
package photo;

public interface ScaleChangeListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
