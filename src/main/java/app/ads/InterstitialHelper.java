/*
 * Keeps one MAX interstitial per activity. It is loaded as soon as the helper is built, and loaded
 * again after every close, every display failure and, 3 seconds later, every load failure.
 * getInstance hands out the shared helper and replaces it once its activity is destroyed. Callers
 * check isReady and then call show or showWithListener. Events go to a single AdCallback field
 * that setListener and showWithListener overwrite, so only the latest caller hears them. Closing
 * an ad also reports an "ad_show" event.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.qybteck.color.by.number.paint.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.AdCallback;
import app.util.AnalyticsEvents;
import app.util.EventReporter;
import app.util.LogUtils;

public class InterstitialHelper {

    /**
     * Shared by all callers; getInstance decides when it is replaced.
     */
    private static InterstitialHelper instance;
    MaxInterstitialAd interstitialAd;
    private Activity activity;
    /**
     * May be null, so every callback checks it before use.
     */
    private AdCallback listener;

    private InterstitialHelper(Activity activity) {
        this.activity = activity;

        interstitialAd = new MaxInterstitialAd(activity.getString(R.string.interstitial_high), activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                LogUtils.logInfo("luck", "Interstitial onAdLoaded ");
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                LogUtils.logInfo("luck", "Interstitial onAdDisplayed");
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                LogUtils.logInfo("luck", "Interstitial onAdHidden");
                // The next load starts before the listener is told, so a fresh ad is already
                // loading while the caller reacts to the close.
                loadAd();
                if (listener != null) {
                    listener.onHidden();
                }

                // The keys are literals and the values are strings, so put does not throw here and
                // the catch stays empty.
                JSONObject data = new JSONObject();
                try {
                    data.put("ad_type", "interstitial");
                    data.put("action", "show");
                } catch (JSONException ignored) {
                }

                EventReporter.reportEvent("ad_show", data);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                AnalyticsEvents.trackAdClick("interstitial");
                if (listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                AnalyticsEvents.trackAchievement("Interstitial");
                final Handler handler = new Handler();
                LogUtils.logInfo("luck", "Interstitial adUnitId : " + adUnitId);
                LogUtils.logInfo("luck", "Interstitial errorCode : " + error.getMessage());
                // Retry loading after a short delay
                handler.postDelayed(new Runnable() {
                    // Runs 3000 ms after each failure and again after every further failure, with
                    // no limit on retries.
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, 3000);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                // Starts a new load so that a later show has an ad, then reports the failure to
                // the listener.
                loadAd();
                if (listener != null) {
                    listener.onDisplayFailed();
                }
            }
        });

        loadAd();
    }

    /**
     * The activity from the first call is kept until that activity is destroyed; the next call
     * then binds a new helper to its own activity.
     */
    public static InterstitialHelper getInstance(Activity activity) {
        // The first activity is kept. Later calls that pass a different live activity get the
        // existing helper, and their argument is ignored.
        if (instance == null || instance.activity.isDestroyed()) {
            instance = new InterstitialHelper(activity);
        }

        return instance;
    }

    /**
     * Called from the constructor and from the hidden, display-failed and retry paths.
     */
    private void loadAd() {
        this.interstitialAd.loadAd();
        AnalyticsEvents.trackTutorialComplete("Interstitial");
    }

    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    /**
     * Does nothing, and tells no one, when no ad is ready; the listener set earlier stays in
     * place.
     */
    public void show() {
        if (activity == null) {
            LogUtils.logError("加载InterstitialHelper失败。");
            return;
        }
        Log.d("luck", "call show interstitial");
        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }


    /**
     * Replaces the listener even when no ad is ready, so the earlier listener stops receiving
     * events.
     */
    public void showWithListener(AdCallback listener) {
        this.listener = listener;
        if (activity == null) {
            Log.e("luck", "加载InterstitialHelper失败。");
            return;
        }


        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }
}
