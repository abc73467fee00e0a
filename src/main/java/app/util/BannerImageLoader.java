/*
 * Loads banner images with Glide, showing a rectangle placeholder drawable until each image
 * arrives, but only when the network is available.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.qybteck.color.by.number.paint.R;
import com.youth.banner.loader.ImageLoader;

import androidx.core.content.ContextCompat;

public class BannerImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // When offline nothing is loaded, so the view keeps whatever it already shows.
        if (NetworkHelper.isNetworkAvailable(context)) {
            Drawable placeholder = ContextCompat.getDrawable(context, R.drawable.bg_placeholder_rectangle);
            GlideHelper.with(context)
                    .load(path)
                    .placeholder(placeholder)
                    .into(imageView);
        }
    }
}
