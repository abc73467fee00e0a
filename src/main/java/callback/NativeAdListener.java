/*
 * Every method has a default, so an implementer overrides only what it needs. Overriding
 * onAdLoaded or onAdFailed directly bypasses the onNative pair, which then never runs.
 */
package callback;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Result of a native ad load. AdPreloader calls onAdLoaded or onAdFailed; by default these pass
 * the result on to onNativeAdLoaded / onNativeAdFailed, the names some screens override.
 */
public interface NativeAdListener {

    default void onAdLoaded(NativeAd nativeAd) {
        onNativeAdLoaded(nativeAd);
    }

    default void onAdFailed() {
        onNativeAdFailed();
    }

    default void onNativeAdLoaded(NativeAd nativeAd) {
    }

    default void onNativeAdFailed() {
    }
}
