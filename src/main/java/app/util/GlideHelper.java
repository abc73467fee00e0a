/*
 * Gives typed access to Glide request managers: each overload passes its argument to Glide.with
 * and casts the result to GlideRequestManager.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public abstract class GlideHelper {
    public static GlideRequestManager with(Activity activity) {
        // The cast throws ClassCastException unless Glide is set up to return that subtype.
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager with(Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

    public static GlideRequestManager with(FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }
}
