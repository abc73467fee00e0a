// Stand-in for the Google Mobile Ads SDK (AdMob; not served by Maven Central): com.google.android.gms.ads.nativead.NativeAd;
// only the members the app uses. Stand-in ads come from AdLoader and carry a fixed text.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
