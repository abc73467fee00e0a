/*
 * Converts an androidsvg path definition to an Android Path through SvgAccessor; a null definition
 * yields an empty Path instead of failing.
 */
package path;

import android.graphics.Path;

import com.caverock.androidsvg.SvgAccessor;

/**
 * Builds an android.graphics.Path from an androidsvg path definition (the "d" of an SVG path).
 */
public class SvgPathBuilder {

    private final Object pathDefinition;

    public SvgPathBuilder(Object pathDefinition) {
        this.pathDefinition = pathDefinition;
    }

    public Path toPath() {
        if (pathDefinition == null) {
            return new Path();
        }
        return SvgAccessor.toPath(pathDefinition);
    }
}
