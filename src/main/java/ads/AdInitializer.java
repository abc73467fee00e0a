/*
 * Sets AppLovin's mediation provider before initializing its SDK, then initializes the Google
 * Mobile Ads SDK, all on the given context.
 */
package ads;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;

/**
 * Starts the ad SDKs: AppLovin MAX (banner, interstitial, rewarded) and AdMob (native ads).
 */
public class AdInitializer {

    public static void init(Context context) {
        AppLovinSdk.getInstance(context).setMediationProvider("max");
        AppLovinSdk.getInstance(context).initializeSdk();
        MobileAds.initialize(context);
    }
}
