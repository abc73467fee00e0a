/*
 * Converts a flat pixel index to coordinates: index 13 at width 5 gives {3, 2}.
 */
package app.util;

public abstract class PixelUtils {

    /**
     * Turns a row-major pixel index into {x, y} for an image of the given width.
     */
    public static int[] toPoint(int index, int width) {
        return new int[]{index % width, index / width};
    }
}
