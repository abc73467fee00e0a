// Stand-in for the AppLovin MAX SDK (not served by Maven Central): com.applovin.mediation.ads.MaxInterstitialAd;
// only the members the app calls. No network: a load succeeds at once (onAdLoaded is posted to the
// main thread); showAd reports displayed and then hidden, as the SDK does, and uses up the ad.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.ad = new MaxAd() {
        };
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        mainHandler.post(() -> {
            if (listener != null) listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        mainHandler.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
            if (listener != null) listener.onAdHidden(ad);
        });
    }
}
