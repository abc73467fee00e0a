/*
 * Converts units and looks up the screen size from the resources' display metrics; dpToPx and
 * getWindowSize are aliases.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;

public abstract class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adds 0.5 before truncating, which rounds: 10 dp at density 2.75 is 27.5, plus 0.5 gives
        // 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale, so sp values grow with it.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Width and height in pixels, in the current orientation.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    public static Pair<Integer, Integer> getWindowSize(Context context) {
        return getScreenSize(context);
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).first;
    }
}
