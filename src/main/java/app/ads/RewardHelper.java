/*
 * Serves rewarded ads from a shared MAX rewarded ad and falls back to the shared interstitial when
 * no rewarded ad is ready. The constructor links the InterstitialHelper for the same activity and
 * starts the first load. The ad loads again after each close, each display failure, and 3 seconds
 * after each load failure. show stores the caller's AdCallback and either plays the rewarded ad,
 * where onUserRewarded grants the reward and reports an "ad_show" event, or shows an interstitial
 * whose close grants the reward.
 */
package app.ads;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.qybteck.color.by.number.paint.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.callback.AdCallback;
import app.util.AnalyticsEvents;
import app.util.EventReporter;
import app.util.LogUtils;

public class RewardHelper {
    private MaxRewardedAd rewardedAd;
    private Activity activity;
    private static RewardHelper instance;
    /**
     * Comes from InterstitialHelper.getInstance, so this is the same interstitial helper that
     * other callers use.
     */
    InterstitialHelper interstitialHelper;
    private AdCallback listener;

    private RewardHelper(Activity activity) {
        this.activity = activity;

        // The SDK hands back a rewarded ad for this ad unit id, built with the constructing
        // activity.
        rewardedAd = MaxRewardedAd.getInstance(activity.getString(R.string.rewarded_high), activity);
        interstitialHelper = InterstitialHelper.getInstance(activity);

        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                LogUtils.logInfo("luck", "reward adUnitId success");
                if (listener != null) {
                    listener.onLoaded();
                }

            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                // Loads the next ad right away so that a later isReady can be true again.
                loadAd();
                if (listener != null) {
                    listener.onHidden();
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (listener != null) {
                    listener.onClicked();
                }

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                AnalyticsEvents.trackAchievement("Rewarded");
                final Handler handler = new Handler();
                LogUtils.logInfo("luck", "reward adUnitId : " + adUnitId);
                LogUtils.logInfo("luck", "reward errorCode : " + error.getMessage());
                // Retry loading after a short delay
                handler.postDelayed(new Runnable() {
                    // Retries 3000 ms after each load failure, with no limit.
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, 3000);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                loadAd();
                if (listener != null) {
                    listener.onDisplayFailed();
                }
            }

            // The reward goes to whichever listener show stored last, and an "ad_show" event with
            // action "reward" is then reported.
            @Override
            public void onUserRewarded(MaxAd maxAd, MaxReward reward) {
                AnalyticsEvents.trackAdView("rewarded_video");
                if (listener != null) {
                    listener.onRewarded();

                }

                JSONObject data = new JSONObject();
                try {
                    data.put("ad_type", "reward");
                    data.put("action", "reward");
                } catch (JSONException e) {
                }

                EventReporter.reportEvent("ad_show", data);


            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }
        });
        loadAd();
    }

    /**
     * As InterstitialHelper.getInstance, a helper whose activity is destroyed is replaced.
     */
    public static RewardHelper getInstance(Activity activity) {
        // Same rule as InterstitialHelper.getInstance: the first activity is kept until it is
        // destroyed.
        if (instance == null || instance.activity.isDestroyed()) {
            instance = new RewardHelper(activity);
        }

        return instance;
    }

    private void loadAd() {
        this.rewardedAd.loadAd();
        AnalyticsEvents.trackTutorialComplete("Rewarded");
    }


    /**
     * True when either source has an ad. For example, if no rewarded ad is loaded but an
     * interstitial is, this returns true and show will use the interstitial.
     */
    public boolean isReady() {
        if (rewardedAd != null && rewardedAd.isReady()) {
            return true;
        }
        return interstitialHelper != null && interstitialHelper.isReady();

    }

    public void setListener(AdCallback listener) {
        this.listener = listener;
    }

    /**
     * The activity argument is only checked for null and finishing; the ads use the activity from
     * construction. If neither source is ready, nothing is shown and no callback fires.
     */
    public void show(Activity activity, AdCallback listener) {
        if (activity == null || activity.isFinishing()) {
            LogUtils.logError("加载RewardHelper失败。");
            return;
        }
        this.listener = listener;
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        } else if (interstitialHelper != null && interstitialHelper.isReady()) {
            // Fall back to an interstitial and grant the reward once it is closed
            interstitialHelper.showWithListener(new AdCallback() {
                // In the fallback the reward is granted when the interstitial closes, followed by
                // onHidden. The interstitial's listener is then cleared so that later interstitial
                // closes do not grant this reward again.
                @Override
                public void onHidden() {
                    if (RewardHelper.this.listener != null) {
                        RewardHelper.this.listener.onRewarded();
                    }
                    if (RewardHelper.this.listener != null) {
                        RewardHelper.this.listener.onHidden();
                    }
                    if (interstitialHelper != null) {
                        interstitialHelper.setListener(null);
                    }
                }
            });
        }
    }
}
