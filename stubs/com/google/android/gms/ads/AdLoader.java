// Stand-in for the Google Mobile Ads SDK (AdMob; not served by Maven Central): com.google.android.gms.ads.AdLoader; only the
// members the app calls. No network: every load succeeds at once with a native ad whose headline
// and body are fixed texts; the answer is posted to the main thread, as the SDK delivers it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nativeAdListener != null) nativeAdListener.onNativeAdLoaded(new StandInNativeAd());
        });
    }

    private static final class StandInNativeAd extends NativeAd {
        @Override
        public String getHeadline() {
            return "Ad";
        }

        @Override
        public String getBody() {
            return "Stand-in native ad";
        }
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeAdListener);
        }
    }
}
