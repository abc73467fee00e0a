package data;

import android.app.Activity;

/**
 * Loader of the favourites screen's collections, bound to its activity.
 */
public class CollectionLoader {
    private final Activity activity;

    public CollectionLoader(Activity activity) {
        this.activity = activity;
    }
}
