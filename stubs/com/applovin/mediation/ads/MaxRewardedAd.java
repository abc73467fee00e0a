// Stand-in for the AppLovin MAX SDK (not served by Maven Central): com.applovin.mediation.ads.MaxRewardedAd;
// only the members the app calls. No network: a load succeeds at once (onAdLoaded is posted to the
// main thread); showAd reports displayed, the video start and completion, the reward and then
// hidden, in the SDK's order, and uses up the ad. One instance per ad unit, as in the SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.ad = new MaxAd() {
        };
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd instance = instances.get(adUnitId);
        if (instance == null) {
            instance = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, instance);
        }
        return instance;
    }

    public void setListener(MaxRewardedAdListener listener) {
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
        final MaxReward reward = new MaxReward() {
        };
        mainHandler.post(() -> {
            if (listener == null) return;
            listener.onAdDisplayed(ad);
            listener.onRewardedVideoStarted(ad);
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, reward);
            listener.onAdHidden(ad);
        });
    }
}
