// Stands in for PhotoView's OnViewDragListener under the name the app's PhotoView fork gives it.
package gesture;

public interface DragChangeListener {
    void onDragChanged(float dx, float dy);
}
