// Stand-in for the Google Mobile Ads SDK (AdMob; not served by Maven Central): com.google.android.gms.ads.MobileAds; initialising
// does nothing, the stand-in ads need no set-up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
