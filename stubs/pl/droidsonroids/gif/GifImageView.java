// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable). The served library loads a
// native Android library that Robolectric cannot load, so a plain ImageView stands in: it shows the
// first frame of a GIF resource, as ImageView does, without animating it.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Constructors only pass their arguments to ImageView, so unlike the library's they never turn the
 * src or background into a GifDrawable or read its GIF-only attributes.
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
