/*
 * Wraps one BannerHelper per editor screen. showBanner creates and loads it only the first time,
 * and destroy releases it and clears the field, so a later showBanner loads a fresh banner.
 */
package helper;

import android.app.Activity;
import android.widget.FrameLayout;

import app.ads.BannerHelper;

/**
 * The bitmap editor's banner: loaded once into the editor's ad container, destroyed with it.
 */
public class AdHelper {
    private final Activity activity;
    private BannerHelper banner;

    public AdHelper(Activity activity) {
        this.activity = activity;
    }

    public void showBanner(FrameLayout container) {
        if (banner == null) {
            banner = new BannerHelper();
            banner.loadBanner(activity, container);
        }
    }

    public void destroy() {
        if (banner != null) {
            banner.destroyBanner();
            banner = null;
        }
    }
}
