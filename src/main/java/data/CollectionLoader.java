/*
 * The constructor accepts the activity but keeps no reference to it.
 */
package data;

import android.app.Activity;

/**
 * Loader of the favourites screen's collections, bound to its activity.
 */
public class CollectionLoader {

    public CollectionLoader(Activity activity) {
    }
}
