// Stand-in for com.youth.banner.loader.ImageLoader (youth Banner 1.x, com.youth.banner:banner).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Makes and fills the view of each banner page: Banner calls createImageView once per page, then
 * displayImage with that page's entry of the list given to setImages.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
