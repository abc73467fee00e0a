/*
 * Sits inside androidsvg's own package so it can read members that code elsewhere cannot reach,
 * and hands document nodes out as plain Object. Callers walk the tree from getRootChildren and
 * test each node with isGroup or isPath. They then recurse through getChildren or read a path's
 * id, definition, transform and fill. The casting getters throw ClassCastException when given the
 * wrong kind of node, so the type test must come first. toPath turns a definition into an Android
 * Path by replaying its commands through PathReplay, which tracks the current point that arcs
 * need.
 */
package com.caverock.androidsvg;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

/**
 * The one way into androidsvg's package-private document tree (SVG.Svg, SVG.Group, SVG.Path,
 * SVG.PathDefinition) for SvgActivity and SvgPathBuilder.
 */
public final class SvgAccessor {

    private SvgAccessor() {
    }

    /**
     * The direct children of the root &lt;svg&gt; element.
     */
    public static List<?> getRootChildren(SVG svg) {
        return svg.getRootElement().getChildren();
    }

    public static boolean isGroup(Object element) {
        return element instanceof SVG.Group;
    }

    public static boolean isPath(Object element) {
        return element instanceof SVG.Path;
    }

    public static List<?> getChildren(Object group) {
        return ((SVG.Group) group).getChildren();
    }

    /**
     * The id attribute of a group or path, null when it has none.
     */
    public static String getId(Object element) {
        return ((SVG.SvgElementBase) element).id;
    }

    /**
     * The path's "d" data (an SVG.PathDefinition), for SvgPathBuilder.
     */
    public static Object getPathDefinition(Object path) {
        return ((SVG.Path) path).d;
    }

    /**
     * The path's own transform attribute, null when it has none.
     */
    public static Matrix getTransform(Object path) {
        return ((SVG.Path) path).transform;
    }

    /**
     * The fill colour (ARGB) from the style attribute, else from the fill attribute; 0 when the
     * path gives no plain colour.
     */
    public static int getFillColour(Object path) {
        SVG.Path p = (SVG.Path) path;
        SVG.SvgPaint fill = null;
        // A style that exists but has no fill still falls back to baseStyle.
        if (p.style != null && p.style.fill != null) {
            fill = p.style.fill;
        } else if (p.baseStyle != null) {
            fill = p.baseStyle.fill;
        }
        // Any paint that is not a plain Colour, such as a gradient reference, yields 0.
        if (fill instanceof SVG.Colour) {
            return ((SVG.Colour) fill).colour;
        }
        return 0;
    }

    /**
     * Replays the path data (moveTo, lineTo, cubicTo, quadTo, arcTo, close) into an Android Path.
     */
    public static Path toPath(Object pathDefinition) {
        PathReplay replay = new PathReplay();
        ((SVG.PathDefinition) pathDefinition).enumeratePath(replay);
        return replay.path;
    }

    private static final class PathReplay implements SVG.PathInterface {
        final Path path = new Path();
        /**
         * The current point is tracked here because arcTo receives only the end point.
         */
        float lastX;
        float lastY;
        float startX;
        float startY;

        @Override
        public void moveTo(float x, float y) {
            path.moveTo(x, y);
            // The subpath start is remembered so that close can return the current point to it.
            lastX = startX = x;
            lastY = startY = y;
        }

        @Override
        public void lineTo(float x, float y) {
            path.lineTo(x, y);
            lastX = x;
            lastY = y;
        }

        @Override
        public void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            path.cubicTo(x1, y1, x2, y2, x3, y3);
            lastX = x3;
            lastY = y3;
        }

        @Override
        public void quadTo(float x1, float y1, float x2, float y2) {
            path.quadTo(x1, y1, x2, y2);
            lastX = x2;
            lastY = y2;
        }

        /**
         * An SVG endpoint arc, converted to its centre form (SVG 1.1 appendix F.6.5) and drawn as
         * cubic Beziers of at most 90 degrees each.
         */
        @Override
        public void arcTo(float rx, float ry, float xAxisRotation, boolean largeArcFlag, boolean sweepFlag, float x, float y) {
            // Equal endpoints draw nothing, as SVG's arc rules require; this also keeps the centre
            // formula below from dividing by zero.
            if (lastX == x && lastY == y) {
                return;
            }
            // A zero radius turns the arc into a straight line to the end point.
            if (rx == 0 || ry == 0) {
                lineTo(x, y);
                return;
            }
            // Negative radii act as their absolute values.
            double radiusX = Math.abs(rx);
            double radiusY = Math.abs(ry);
            double angle = Math.toRadians(xAxisRotation % 360.0);
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            // Half the chord, rotated into the ellipse's axes; this is the start point relative to
            // the chord's midpoint.
            double dx2 = (lastX - x) / 2.0;
            double dy2 = (lastY - y) / 2.0;
            double x1 = cos * dx2 + sin * dy2;
            double y1 = -sin * dx2 + cos * dy2;
            // A value above 1 means the radii cannot span the chord, so both grow by sqrt(check)
            // until they just do. Example: rx = ry = 1 from (0, 0) to (4, 0) gives x1 = -2 and
            // check = 4, so the radii become 2 and the centre lands on the midpoint (2, 0).
            double check = (x1 * x1) / (radiusX * radiusX) + (y1 * y1) / (radiusY * radiusY);
            if (check > 1) {
                radiusX *= Math.sqrt(check);
                radiusY *= Math.sqrt(check);
            }
            double rxSq = radiusX * radiusX;
            double rySq = radiusY * radiusY;
            // Of the two possible centres, equal flags take the negative root.
            double sign = (largeArcFlag == sweepFlag) ? -1 : 1;
            double sq = (rxSq * rySq - rxSq * y1 * y1 - rySq * x1 * x1) / (rxSq * y1 * y1 + rySq * x1 * x1);
            // Clamping at 0 absorbs small negative rounding errors, which occur right after the
            // radii were scaled up.
            double coef = sign * Math.sqrt(Math.max(0, sq));
            double cx1 = coef * (radiusX * y1 / radiusY);
            double cy1 = coef * -(radiusY * x1 / radiusX);
            // The centre, rotated back out of the ellipse's axes and shifted from the chord
            // midpoint into path coordinates.
            double cx = (lastX + x) / 2.0 + (cos * cx1 - sin * cy1);
            double cy = (lastY + y) / 2.0 + (sin * cx1 + cos * cy1);
            double ux = (x1 - cx1) / radiusX;
            double uy = (y1 - cy1) / radiusY;
            double vx = (-x1 - cx1) / radiusX;
            double vy = (-y1 - cy1) / radiusY;
            // u and v point from the centre to the start and end on the unit circle; atan2 of
            // their cross and dot products gives the signed turn between them, within -π..π.
            double start = Math.atan2(uy, ux);
            double extent = Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy);
            // The turn must follow sweepFlag, negative when it is false and positive when it is
            // true, so a full 2π is removed or added.
            if (!sweepFlag && extent > 0) {
                extent -= 2 * Math.PI;
            } else if (sweepFlag && extent < 0) {
                extent += 2 * Math.PI;
            }
            // Enough segments that none exceeds 90 degrees; the small epsilon stops an exact 180
            // degrees from rounding up to 3, so it stays at 2.
            int segments = (int) Math.ceil(Math.abs(extent) / (Math.PI / 2) - 1e-9);
            double step = extent / Math.max(1, segments);
            // Handle length for a circular arc of angle step on the unit circle; about 0.5523 for
            // 90 degrees.
            double k = 4.0 / 3.0 * Math.tan(step / 4);
            double a = start;
            for (int i = 0; i < segments; i++) {
                double b = a + step;
                // Unit-circle control points: the first handle lies along the start tangent, the
                // second lies back along the end tangent, and then comes the end point.
                double[] p = {
                        Math.cos(a) - k * Math.sin(a), Math.sin(a) + k * Math.cos(a),
                        Math.cos(b) + k * Math.sin(b), Math.sin(b) - k * Math.cos(b),
                        Math.cos(b), Math.sin(b)};
                float[] q = new float[6];
                // Each point is scaled by the radii, rotated by the x-axis rotation and moved to
                // the centre.
                for (int j = 0; j < 6; j += 2) {
                    double px = p[j] * radiusX;
                    double py = p[j + 1] * radiusY;
                    q[j] = (float) (cx + cos * px - sin * py);
                    q[j + 1] = (float) (cy + sin * px + cos * py);
                }
                // The last end point is set to exactly (x, y) so that float rounding leaves no gap
                // before the next command.
                if (i == segments - 1) {
                    q[4] = x;
                    q[5] = y;
                }
                path.cubicTo(q[0], q[1], q[2], q[3], q[4], q[5]);
                a = b;
            }
            lastX = x;
            lastY = y;
        }

        @Override
        public void close() {
            path.close();
            // After close, the current point is the subpath start again, which a following arc
            // measures from.
            lastX = startX;
            lastY = startY;
        }
    }
}
