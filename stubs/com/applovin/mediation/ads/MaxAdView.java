// Stand-in for the AppLovin MAX SDK (not served by Maven Central): com.applovin.mediation.ads.MaxAdView (the MAX
// banner); only the members the app calls. A plain view: a load succeeds at once (onAdLoaded is
// posted to the main thread) and nothing is drawn.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MaxAd ad;
    private MaxAdViewAdListener listener;
    private boolean destroyed;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.ad = new MaxAd() {
        };
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(() -> {
            if (!destroyed && listener != null) listener.onAdLoaded(ad);
        });
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
