// Stand-in for the AppLovin MAX SDK (not served by Maven Central): com.applovin.sdk.AppLovinSdkUtils; only the
// members the app calls.
package com.applovin.sdk;

import android.content.Context;
import android.content.res.Configuration;

public class AppLovinSdkUtils {

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dpToPx(Context context, int dp) {
        return (int) Math.ceil(dp * context.getResources().getDisplayMetrics().density);
    }
}
