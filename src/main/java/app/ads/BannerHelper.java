/*
 * Builds an AppLovin MAX banner view inside a FrameLayout supplied by the caller, and can tear it
 * down again. loadBanner creates the view, attaches a listener, sizes it and adds it to the
 * container, then hides the container and starts the first load. The listener makes the container
 * visible once an ad arrives. destroyBanner releases the view from the latest loadBanner call, so
 * it has an effect only after loadBanner has run.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.qybteck.color.by.number.paint.R;

import app.util.AnalyticsEvents;
import app.util.LogUtils;

public class BannerHelper {

    /**
     * Holds the view from the latest loadBanner call; destroyBanner acts on this view only.
     */
    private MaxAdView adView;

    public void loadBanner(Activity activity, FrameLayout container) {
        // A finishing activity cannot host a new view, so nothing is created and adView keeps its
        // previous value.
        if (container == null || activity == null || activity.isFinishing()) {
            LogUtils.logError("加载Banner失败。");
            return;
        }

        // The ad unit id comes from a string resource and is bound to this activity's context.
        adView = new MaxAdView(activity.getString(R.string.banner_max), activity);

        // Set listener
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdClicked(MaxAd maxAd) {
                AnalyticsEvents.trackAdClick("banner");
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
                LogUtils.logInfo("luck", "onAdCollapsed" + maxAd);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                LogUtils.logInfo("luck", "onAdDisplayFailed:" + error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                LogUtils.logInfo("luck", "onAdDisplayed" + maxAd);
            }

            @Override
            public void onAdExpanded(MaxAd maxAd) {
                LogUtils.logInfo("luck", "onAdExpanded" + maxAd);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                LogUtils.logInfo("luck", "onAdHidden");
            }

            @Override
            public void onAdLoadFailed(String s, MaxError error) {
                LogUtils.logInfo("luck", "onAdLoadFailed:" + error.getMessage());
                AnalyticsEvents.trackAchievement("Banner");
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                LogUtils.logInfo("luck", "banner adUnitId load success !");
                // The container was set to GONE before loading, so this first successful load is
                // what reveals the banner; later refreshes set the same value again.
                container.setVisibility(View.VISIBLE);
            }
        });

        // Banner layout size
        int heightDp = AppLovinSdkUtils.isTablet(activity) ? 90 : 50;
        int widthPx = ViewGroup.LayoutParams.MATCH_PARENT;
        // Tablets get a 90 dp strip and phones get 50 dp. For example, at density 2.0 a phone
        // banner is 100 px tall, and its width fills the container.
        int heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp);
        adView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));

        // The view is attached before loading, and the container is then hidden so that no empty
        // strip shows until onAdLoaded.
        container.addView(adView);
        // Hidden until the first ad has loaded
        container.setVisibility(View.GONE);
        adView.loadAd();
        AnalyticsEvents.trackTutorialComplete("Banner");
    }

    /**
     * Hides the view, halts its refresh cycle and destroys it. The reference is kept, so a second
     * call runs the same steps on the same object.
     */
    public void destroyBanner() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            adView.stopAutoRefresh();
            adView.destroy();
            LogUtils.logInfo("luck", "destroy");
        }
    }
}
