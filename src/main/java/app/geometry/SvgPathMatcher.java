/*
 * Turns a block's Path into a Region clipped to the path's bounds, which then answers point
 * containment or overlap with a small square.
 */
package app.geometry;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import app.svg.SvgPathItem;

/**
 * Hit tests of a point (in the picture's viewBox units) against a block's path.
 */
public abstract class SvgPathMatcher {

    /**
     * True when the point lies inside the block's path.
     */
    public static boolean matchAt(SvgPathItem item, int x, int y) {
        return regionOf(item.getPath()).contains(x, y);
    }

    /**
     * True when the block's path comes within tolerance of the point: a square of side
     * 2 * tolerance around the point overlaps the path.
     */
    public static boolean matchWithin(SvgPathItem item, int x, int y, float tolerance) {
        // The tolerance is rounded and never drops below 1, so 0.3 still tests the square from x -
        // 1 to x + 1.
        int t = Math.max(1, Math.round(tolerance));
        Region region = regionOf(item.getPath());
        if (region.isEmpty()) {
            return false;
        }
        return region.op(new Rect(x - t, y - t, x + t, y + t), Region.Op.INTERSECT);
    }

    private static Region regionOf(Path path) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // Region.setPath needs a clip; the bounds are widened outward by flooring and ceiling,
        // plus one on the right and bottom, so pixels on the path's edge are kept.
        Region clip = new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
                (int) Math.ceil(bounds.right) + 1, (int) Math.ceil(bounds.bottom) + 1);
        Region region = new Region();
        region.setPath(path, clip);
        return region;
    }
}
